/*
 * Upload card for one recipe photo: it previews the chosen image and lets the user add a
 * description, replace the photo from the camera or gallery, and post it. newInstance puts the
 * photo path and recipe id into static fields instead of fragment arguments, so every instance
 * reads whatever values were given last. onCreateView finds the views first; onActivityCreated
 * then wires the buttons and draws the preview with setUploadImage, which needs the image view
 * found earlier. A post sends the path, description and upload method through the pluck manager.
 * Its callbacks close the dialog, let a recipe-details host clean up and show a result message,
 * while on tablets the host activity is restarted right after sending.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMRecipeDetailsActivity;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.core.analytics.IWFMAnalyticsConstants;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMELetterTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.AuthorizationManager;
import com.landeza.wholefoodsmarket.core.common.CommonUtils;
import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;
import com.landeza.wholefoodsmarket.core.common.IWFMDialogConstants;
import com.landeza.wholefoodsmarket.core.common.IWFMErrorMessagesConstants;
import com.landeza.wholefoodsmarket.core.common.Methods;
import com.landeza.wholefoodsmarket.core.common.WFMAlertMessage;
import com.landeza.wholefoodsmarket.core.common.WFMErrorHandler;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMStringUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUIUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.pluck.ResponseFoodieUploadPhotos;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WFMRecipeDetailsUploadPhotoFragment extends WFMBaseFragment{
	
	private static final String TAG = WFMRecipeDetailsUploadPhotoFragment.class.getSimpleName();

	Button mChangePhotoBtn;
	EditText mPhotoDesc;
	
	private View mWFMRecipeDetailsUploadPhotoFragmentView;
	
	private static final int PICK_FROM_GALLERY = 200;
	private static final int CHOOSE_FROM_GALLERY=300;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final String UPLOAD_METHOD_CAMERA = "CAMERA";
	private static final String UPLOAD_METHOD_GALLERY = "GALLERY";
	/**
	 * Largest width or height, in pixels, of the preview bitmap. setUploadImage scales anything
	 * bigger down to fit.
	 */
	private static final int MAX_IMAGE_SIZE = 800;
	
	private ProgressDialog mProgressDialog;

	private Uri mFileUri;
	
	/**
	 * Set by getOutputMediaFile or from a gallery result, then copied into mPhotoUri by
	 * onActivityResult. It is static, so all instances share it.
	 */
	private static String mPath;
	
	/**
	 * Host activity captured in onCreate. The upload callbacks use it to reach a recipe-details
	 * host.
	 */
	Activity mContext;
	
	/**
	 * Set only in onActivityResult, so it names the source of the last replacement photo. It stays
	 * null when the photo came in through newInstance.
	 */
	String mUploadMethod;
	
	WFMPreferencesUtils mWFMPrefUtils;
	
	/**
	 * Recipe the photo is posted for. The tablet restart and the screen event both read it.
	 */
	static String mSelectedRecipeId;
	
	/**
	 * Path of the photo to upload.
	 */
	static String mPhotoUri;
	
	private Button mPostButton;
	private ImageView mUploadedRecipePhotoIV;
	
	
	
	/**
	 * Nothing goes into a Bundle: both values live in static fields, so a later call replaces them
	 * for any instance still showing.
	 */
	public static WFMRecipeDetailsUploadPhotoFragment newInstance(String photoUri,String mSelectedRecipeId) {
		
		WFMRecipeDetailsUploadPhotoFragment wfmRecipeDetailsUploadPhotoFragment = new WFMRecipeDetailsUploadPhotoFragment();
		WFMRecipeDetailsUploadPhotoFragment.mPhotoUri = photoUri;
		WFMRecipeDetailsUploadPhotoFragment.mSelectedRecipeId = mSelectedRecipeId;
		return wfmRecipeDetailsUploadPhotoFragment;
		
	}

	
	final void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the buttons and the image view already exist.
		mPostButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When there is no photo path, a click does nothing.
				if (!WFMStringUtils.isNullOrEmpty(mPhotoUri)) {

					// Anonymous users are sent to sign-in instead of uploading.
					if (!AuthorizationManager.getAuthorizationManager().anonymousUserAccess()) {
						showProgress();

						// making a call to BE for uploading the photo
						WFMPluckManager.getInstance().uploadPhoto(mPhotoUri, mPhotoDesc.getText().toString(), mUploadMethod,
								new Listener<ResponseFoodieUploadPhotos>() {

									@Override
									public void onResponse(ResponseFoodieUploadPhotos response) {
										// On tablets this screen was already closed for the restarted one.
										if (getActivity() == null) {
											return;
										}
										//hide the processing dialog box
										hideProgress();

										// If tablet version, switch to the recipe detail screen.
										if (mContext != null && mContext instanceof WFMRecipeDetailsActivity) {
											((WFMRecipeDetailsActivity)mContext).cleanupAfterPhotoUpload();
										}

										// Code 0 means success: the tracker logs the upload, and
										// the server's own message is shown to the user.
										if (response != null && response.response.code == 0) {
											//analytics tracking
											WFMELetterTracker.pushLeTAction(IWFMAnalyticsConstants.RECIPE_IMAGE_UPLOADED);
											WFMAlertMessage alertMessage = WFMUIUtils.showErrorMessage(getActivity(), response.metaData.message);
											alertMessage.show();

										} else {
											// Each failure maps to a message. A null response or
											// an unknown code gives the generic failure text; the
											// file-too-large and invalid-format codes get their
											// own text.
											WFMAlertMessage alertMessage = null;
											if (response == null) {
												alertMessage = WFMUIUtils.showErrorMessage(getActivity(),
														IWFMErrorMessagesConstants.FAILED_MSG_WHEN_UPLOADING_IMAGE);
												alertMessage.show();
											} else {
												switch (response.response.code) {

												case IWFMErrorMessagesConstants.ERROR_CODE_FILE_TOO_LARGE:
													alertMessage = WFMUIUtils.showErrorMessage(getActivity(),
															IWFMErrorMessagesConstants.IMAGE_TOO_LARGE_ERROR);
													alertMessage.show();
													break;
												case IWFMErrorMessagesConstants.ERROR_CODE_INVALID_FILE_FORMAT:
													alertMessage = WFMUIUtils.showErrorMessage(getActivity(),
															IWFMErrorMessagesConstants.INVALID_IMAGE_FORMAT_ERROR);
													alertMessage.show();
													break;
												default:
													alertMessage = WFMUIUtils.showErrorMessage(getActivity(),
															IWFMErrorMessagesConstants.FAILED_MSG_WHEN_UPLOADING_IMAGE);
													alertMessage.show();
													break;
												}
											}
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError volleyError) {
										// After the same host cleanup and dialog dismissal as a
										// normal response, Volley errors go to the shared error
										// handler.
										if (getActivity() == null) {
											return;
										}
										// If tablet version, switch to the recipe detail screen.
										if (mContext != null && mContext instanceof WFMRecipeDetailsActivity) {
											((WFMRecipeDetailsActivity)mContext).cleanupAfterPhotoUpload();
										}

										hideProgress();
										WFMErrorHandler.handleContextSensitiveError(volleyError, getActivity(),
												IWFMDialogConstants.APPLICATE_ERROR_CATEGORY_SHOW_ASSET_IN_DETAILS, false,
												getChildFragmentManager());
									}
								});
						
						// On tablets the activity is restarted with the recipe details right after
						// the request is sent, without waiting for the upload result, whose
						// answer then finds this screen gone.
						if(WFMUIUtils.isTablet(getActivity())){
							hideProgress();
							// The dialog is hidden first because the activity finishes right after
							// the restart.
							CommonUtils.restartActivity(getActivity(), WFMRecipeDetailsFragment.newInstance(mSelectedRecipeId));
							getActivity().finish();
						}
						
					} else {
						// launch sign-in fragment, if user is not signed in
						WFMRecipeUtils.confirmUserSignIn(getActivity(), getChildFragmentManager());
					}
				}
				
			}
		});
		
		// Opens the same photo-source dialog as the photos tab, with this fragment passed as the
		// target.
		mChangePhotoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				WFMRecipeUtils.showAlertDialogForUploadingPhoto(getActivity(), WFMRecipeDetailsUploadPhotoFragment.this,
						getFragmentManager());
				
			}
		});
		
		// Draws the preview for the path given through newInstance.
		setUploadImage();
	}
	
	/**
	 * Launch the camera application to capture and upload the image.
	 */
	public final void launchCamera() {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	        // Also records the target path in mPath, which the camera result later copies into
	        // mPhotoUri.
	        mFileUri = getOutputMediaFileUri(1);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
			takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10);
			
			startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

	}
	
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
			if (!mediaStorageDir.mkdirs()) {

				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

			mPath = mediaFile.getAbsolutePath();
		} else {
			return null;
		}

		return mediaFile;
	}
	
	
	/**
	 * Launch the gallery application to select and upload the image
	 */
	public final void pickFromGallery() {

		// Below API 19 this uses GET_CONTENT with a chooser; later versions pick from external
		// images. Either result sets mUploadMethod to GALLERY.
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
	
	/**
	 * Rotates with filtering. createBitmap returns a new bitmap sized to the rotated bounds, so a
	 * turn of 90 or 270 degrees swaps the sides: 800x600 becomes 600x800.
	 */
	public static android.graphics.Bitmap rotateImage(android.graphics.Bitmap src, float degree) {
		// create new Matrix object
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// setup rotation degree
		matrix.postRotate(degree);
		// return the rotated bitmap
		return android.graphics.Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}	

	/**
	 * Fails quietly: if the EXIF data can't be read or the file can't be decoded, the error is
	 * logged and the preview keeps its previous image.
	 */
	private void setUploadImage(){
		
		ExifInterface exif = null;
		android.graphics.Bitmap mapBitmap = null;
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		
		
		try {
			exif = new ExifInterface(mPhotoUri);
		} catch (IOException e1) {
			Log.e(TAG, "Can't get the exif from photograph: " + mPhotoUri + ", aborting!");
			e1.printStackTrace();
			return;
		}
		// A missing orientation tag reads as 0, which no case matches. It is logged as
		// unsupported, but the image is still shown unrotated.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		
		options.inJustDecodeBounds = false;
		// Decodes at a quarter of each side, so a 4000x3000 photo becomes 1000x750 before any
		// resize.
		options.inSampleSize = 4;
		options.inPurgeable = true;
		
		mapBitmap = BitmapFactoryInstrumentation.decodeFile(mPhotoUri, options);
		if (mapBitmap == null) {
			Log.e(TAG, "Can't decode the photograph: " + mPhotoUri + ", aborting!");
			return;
		}
		
		// Continuing that example, 1000x750 exceeds the limit and is scaled to 800x600; a decode
		// of 700x500 is kept as it is.
		if(mapBitmap.getHeight() > MAX_IMAGE_SIZE || mapBitmap.getWidth() > MAX_IMAGE_SIZE) {
			mapBitmap = getResizedBitmap(mapBitmap, MAX_IMAGE_SIZE);
		}
		
		// Rotation comes after the resize, so it works on the smaller bitmap. A turn only swaps
		// the sides, so both stay within the limit.
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;		
		case ExifInterface.ORIENTATION_ROTATE_90:
			mapBitmap = rotateImage(mapBitmap, 90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			mapBitmap = rotateImage(mapBitmap, 180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			mapBitmap = rotateImage(mapBitmap, 270);
			break;
		default:
			Log.e(TAG, "Unsupported orientation occurred in setUploadImage()!");
		}
		mUploadedRecipePhotoIV.setImageBitmap (mapBitmap);  
	}
	
	/**
	 * Shows the upload progress dialog.
	 */
	final void showProgress() {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}

		// The dialog is created once and reused, and show is called on each post.
		mProgressDialog.setMessage("Uploading Photo...");
		mProgressDialog.show();
	}
	
	/**
	 * Scales so the longer side becomes maxSize while the ratio is kept. For 1200x900 the ratio is
	 * 1.333, so width is 800 and height is (int)(800/1.333)=600. For 900x1200 the ratio is 0.75,
	 * so height is 800 and width is 600. A square goes to the else branch and becomes 800x800.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
		  float aspectRatio = (float)bm.getWidth()/(float)bm.getHeight();
		  int width = maxSize;
		  int height = maxSize;
		  
		  if(aspectRatio > 1) {
			height = (int)(height/aspectRatio);
		  } else {
			width = (int)(width * aspectRatio);
		  }
		  
		  Bitmap mapBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
		  return mapBitmap;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each accepted result replaces mPhotoUri, sets mUploadMethod and redraws the preview. A
		// result that is not OK leaves the current photo in place.
		switch (requestCode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {

				if (getActivity() instanceof IWFMApplicationNavigation) {
					// The camera wrote to the file named in launchCamera, so the path comes from
					// mPath and not from data.
					mPhotoUri = mPath;
					mUploadMethod = UPLOAD_METHOD_CAMERA;
					setUploadImage();
					
				}

			}
			break;

		case PICK_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				mFileUri = data.getData();
				// The returned content URI is converted to a file path, because both the preview
				// and the upload read a path.
				mPath = WFMRecipeUtils.getRealPathFromURI(getActivity(), mFileUri);
				
				if (getActivity() instanceof IWFMApplicationNavigation) {
					mPhotoUri = mPath;
					mUploadMethod = UPLOAD_METHOD_GALLERY;
					setUploadImage();
				}
			}

			break;

		case CHOOSE_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				mFileUri = data.getData();
				mPath = WFMRecipeUtils.getRealPathFromURI(getActivity(), mFileUri);
				
				mPhotoUri = mPath;
				mUploadMethod = UPLOAD_METHOD_GALLERY;
				setUploadImage();
			}

			break;			
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences helper and the activity are taken here, before any view exists.
		mWFMPrefUtils = WFMPreferencesUtils.getInstance(getActivity());		
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A view kept from an earlier creation is removed from its parent before a new one is
		// inflated.
		if(mWFMRecipeDetailsUploadPhotoFragmentView != null) {
			ViewGroup parent = (ViewGroup) mWFMRecipeDetailsUploadPhotoFragmentView.getParent();
			if(parent != null)
				parent.removeView(mWFMRecipeDetailsUploadPhotoFragmentView);
		}
		try {
			mWFMRecipeDetailsUploadPhotoFragmentView = inflater.inflate(R.layout.fragment_recipedetails_uploadphoto, container, false);
		} catch (InflateException ex) {
			Log.e(TAG, "Error in inflating/creating view", ex);
		}
		

		mUploadedRecipePhotoIV = (ImageView) mWFMRecipeDetailsUploadPhotoFragmentView
				.findViewById(R.id.uploadedRecipePhoto);
		
		mPostButton= (Button) mWFMRecipeDetailsUploadPhotoFragmentView.findViewById(R.id.btnPost);
		mPhotoDesc=(EditText)mWFMRecipeDetailsUploadPhotoFragmentView.findViewById(R.id.addPhotoDesc);
		// The keyboard action only closes the keyboard and clears focus. Returning true consumes
		// the action, so the field does nothing else with it.
		mPhotoDesc.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				Methods.closeVirtualKeyboard(getActivity(), v);
				v.clearFocus();
				return true;
			}
		});
		
		mChangePhotoBtn=(Button)mWFMRecipeDetailsUploadPhotoFragmentView.findViewById(R.id.btnChangePhoto);
		
		return mWFMRecipeDetailsUploadPhotoFragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The screen event is sent on every hint change, both when the tab becomes visible and
		// when it is hidden.
		super.setUserVisibleHint(isVisibleToUser);
		
		WFMScreenMetaData metaData = new WFMScreenMetaData("Photos", "Recipes");
		metaData.addSelectedStore();
		metaData.addJanrainId();

		WFMRecipeDataManager recipeDataManager = WFMRecipeDataManager.getInstance(getActivity());
		
		try {
			// The title comes from the local recipe store, looked up by the static recipe id.
			metaData.addContentDetail(recipeDataManager.getRecipeDetails(mSelectedRecipeId).title);
		} catch (SQLException e) {
			// the screen event is sent without the recipe title
		}

		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);		
	}
}
