/*
 * Photos tab of a recipe's details: it lists the photos already posted for the recipe and lets the
 * user add one from the camera or the gallery. newInstance stores the recipe id in the arguments,
 * and onActivityResult and retrievePhotosForARecipe read it back from there. onCreateView inflates
 * the list, wires the post button to the shared photo-source dialog and starts the photo request.
 * The response fills the list and closes any progress dialog that setUserVisibleHint opened while
 * the request was pending. Each successful camera or gallery result resolves to a file path in
 * mPath and opens an upload card built around that path.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMStringUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.pluck.Pluck;
import com.landeza.wholefoodsmarket.core.pluck.ResponsePlucks;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WFMRecipeDetailsPhotoFragment extends WFMBaseFragment {

	private static final String TAG = WFMRecipeDetailsPhotoFragment.class.getSimpleName();

	Button mPostAPhotoBtn;
	ListView mPhotosListView;
	private View photoFragmentView;
	/**
	 * The request codes are distinct, so onActivityResult can tell which launched activity is
	 * answering. This one is used by the gallery path below API 19.
	 */
	private static final int PICK_FROM_GALLERY = 200;

	private Uri fileUri; // file url to store image
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CHOOSE_FROM_GALLERY = 300;
	
	/**
	 * Path of the image to upload. getOutputMediaFile sets it when the camera is launched, and a
	 * gallery result sets it from the returned URI. It is static, so every instance of this class
	 * shares it.
	 */
	private static String mPath;
	private ProgressDialog mProgressDialog;

	/**
	 * True from the start of retrievePhotosForARecipe until its response arrives.
	 * setUserVisibleHint reads it to decide whether to show the dialog.
	 */
	boolean isPhotosRetrievalInProgress = false;

	/**
	 * Creating file uri to store image
	 */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image file, or null when the type is not an image or the directory can't be created
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Grocer");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// If the folder can't be created, this returns null and mPath keeps its previous
			// value.
			if (!mediaStorageDir.mkdirs()) {

				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is IMG_ followed by the current date and time, down to the second.
		File mediaFile;
		// Only type 1 produces a file. Its path is also kept in mPath, because the camera result
		// is read back from there.
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			
			mPath = mediaFile.getAbsolutePath();
		} 
		else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Hides the progress dialog if it is showing.
	 */
	final void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Launch the camera application to capture and upload the image.
	 */
	public final void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Records the target file, and through getOutputMediaFile its path, before the camera
		// starts. For this request, onActivityResult uses mPath and not the returned intent.
		fileUri = getOutputMediaFileUri(1);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10);

		startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

	}

	/**
	 * Launch sign in screen for a user who has not signed in yet.
	 */
	final void launchSignInFragment() {
		WFMRecipeUtils.confirmUserSignIn(getActivity(), getChildFragmentManager());
	}

	public static WFMRecipeDetailsPhotoFragment newInstance(String recipeId) {

		WFMRecipeDetailsPhotoFragment wfmRecipeDetailsPhotoFragment = new WFMRecipeDetailsPhotoFragment();
		Bundle bundle = new Bundle();
		// This key must match the one read in onActivityResult and retrievePhotosForARecipe.
		bundle.putString("RECIPE_ID", recipeId);
		wfmRecipeDetailsPhotoFragment.setArguments(bundle);
		return wfmRecipeDetailsPhotoFragment;
	}

	/**
	 * Launch the gallery application to select and upload the image
	 */
	public final void pickFromGallery() {

		// Below API 19 the system chooser runs with GET_CONTENT; later versions pick directly from
		// external images. Each branch uses its own request code, and both results open the upload
		// card.
		if (Build.VERSION.SDK_INT < 19) {

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select file to upload "), PICK_FROM_GALLERY);

		} else {
			Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhotoIntent.setType("image/*");
            startActivityForResult(pickPhotoIntent, CHOOSE_FROM_GALLERY);
		}

		
	}

	private void showProgress() {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}

		// show is called without checking isShowing. The same dialog object is reused across
		// calls.
		mProgressDialog.setMessage("Loading....");
		mProgressDialog.show();
	}

	/**
	 * Opens the upload card with the captured or picked photo.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each successful result ends in the same upload card, with the same fragment tag and a
		// width taken from the recipe comment layout resource. A result that is not OK does
		// nothing.
		switch (requestCode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {

				// The camera branch doesn't read data: the picture was written to the file chosen
				// in launchCamera, whose path is in mPath.
				if (getActivity() instanceof IWFMApplicationNavigation) {
					WFMRecipeDetailsUploadPhotoFragment fragment = WFMRecipeDetailsUploadPhotoFragment.newInstance(mPath,
							getArguments().getString("RECIPE_ID"));
					showCustomCard(fragment, "fragment_recipe_details_photo_upload",
							getActivity().getResources().getInteger(R.integer.recipe_detail_comment_layout_width));
				}

			}
			break;

		case PICK_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content URI, which is turned into a file path for the
				// upload screen.
				fileUri = data.getData();
				mPath = WFMRecipeUtils.getRealPathFromURI(getActivity(), fileUri);
				
				if (getActivity() instanceof IWFMApplicationNavigation) {
					WFMRecipeDetailsUploadPhotoFragment fragment = WFMRecipeDetailsUploadPhotoFragment.newInstance(mPath,
							getArguments().getString("RECIPE_ID"));
					showCustomCard(fragment, "fragment_recipe_details_photo_upload",
							getActivity().getResources().getInteger(R.integer.recipe_detail_comment_layout_width));
				}
			}

			break;

		case CHOOSE_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				// Same handling as PICK_FROM_GALLERY; this branch opens the card without the
				// navigation-host check.
				fileUri = data.getData();
				mPath = WFMRecipeUtils.getRealPathFromURI(getActivity(), fileUri);

				WFMRecipeDetailsUploadPhotoFragment fragment = WFMRecipeDetailsUploadPhotoFragment.newInstance(mPath,
						getArguments().getString("RECIPE_ID"));
				showCustomCard(fragment, "fragment_recipe_details_photo_upload",
						getActivity().getResources().getInteger(R.integer.recipe_detail_comment_layout_width));
			}

			break;			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (photoFragmentView != null) {

			ViewGroup parent_viewGroup = (ViewGroup) photoFragmentView.getParent();
			if (parent_viewGroup != null)
				parent_viewGroup.removeView(photoFragmentView);
		}
		try {
			photoFragmentView = inflater.inflate(R.layout.fragment_recipedetails_photo, container, false);
		} catch (InflateException ex) {
			Log.e(TAG, "Error in inflating/creating view", ex);
		}

		mPostAPhotoBtn = (Button) photoFragmentView.findViewById(R.id.btnPostPhotos);
		mPhotosListView = (ListView) photoFragmentView.findViewById(R.id.listOfPhotos);

		mPostAPhotoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				WFMRecipeUtils.showAlertDialogForUploadingPhoto(getActivity(), WFMRecipeDetailsPhotoFragment.this,
						getFragmentManager());
			}
		});

		// Fetching starts on every view creation, so recreating the view reloads the list.
		retrievePhotosForARecipe();

		return photoFragmentView;
	}

	/**
	 * Retrieves the photos of the recipe and shows them in the list.
	 */
	public void retrievePhotosForARecipe() {

		// Set before the request is sent, so a tab that becomes visible while the request is
		// pending shows the dialog.
		isPhotosRetrievalInProgress = true;

		WFMPluckManager.getInstance().retrievePhotosForRecipe(
				WFMPreferencesUtils.getInstance(getActivity()).getPluckToken(),
				getArguments().getString("RECIPE_ID"), 20, new Response.Listener<ResponsePlucks>() {

					@Override
					public void onResponse(ResponsePlucks response) {
						// List of Plucks obtained as response

						if (response.response.code == 0 && getActivity() != null) {

							// Creating objects of List and ArrayAdapter
							List<String> listOfUrls = new ArrayList<String>();

							// The list is filled only when the response code is 0 and the fragment
							// still has an activity. A pluck can carry several images, and each
							// image adds its MEDIUM URL adjusted for the device type, so two
							// plucks with three images each give six rows.
							for (int pluckCounter = 0; pluckCounter < response.data.plucks.length; pluckCounter++) {
								Pluck pluck = response.data.plucks[pluckCounter];
								for (int imageUrlCounter = 0; imageUrlCounter < pluck.content.images.length; imageUrlCounter++) {
									listOfUrls.add(WFMStringUtils.getImageURLBasedOnDeviceType(getActivity(),
											pluck.content.images[imageUrlCounter].MEDIUM));

								}

							}

							// Each row uses the image card layout, with the URL string as its
							// item.
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getActivity(),
									R.layout.card_pintoboard_image_view, listOfUrls);
							mPhotosListView.setAdapter(aAdapter);

							photoFragmentView.invalidate();
						}
						// Cleared on every response, whether or not the list was filled, and the
						// dialog is closed with it. This also closes a dialog that
						// setUserVisibleHint opened.
						isPhotosRetrievalInProgress = false;
						hideProgress();
					}
				});
	}

	/**
	 * The dialog opens when the tab becomes visible while the photos are still loading and is
	 * closed by the photo response.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser && isPhotosRetrievalInProgress) {
			showProgress();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
