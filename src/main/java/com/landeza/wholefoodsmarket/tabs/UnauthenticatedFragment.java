/*
 * Shows a sign-in button and reports taps to whatever listener the host set. The listener lives
 * only in a field and is not restored with the fragment, so the host must call
 * setSignInClickListener again on every new instance.
 */
package com.landeza.wholefoodsmarket.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeza.wholefoodsmarket.R;

/**
 * Sign-in prompt shown in a tab's fragment container while no customer is signed in; the host
 * starts the sign-in when its button is tapped.
 */
public class UnauthenticatedFragment extends Fragment {

    /**
     * Told when the sign-in button is tapped.
     */
    public interface SignInClickListener {
        void onSignInClicked();
    }

    /**
     * Held only in memory; it is null until setSignInClickListener is called.
     */
    private SignInClickListener signInClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_unauthenticated, container, false);
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, as after the system recreates the fragment, the tap does
                // nothing.
                if (signInClickListener != null) {
                    signInClickListener.onSignInClicked();
                }
            }
        });
        return view;
    }

    /**
     * May be called before or after the view exists, since the click handler reads the field at
     * tap time; passing null turns taps off.
     */
    public void setSignInClickListener(SignInClickListener signInClickListener) {
        this.signInClickListener = signInClickListener;
    }
}
