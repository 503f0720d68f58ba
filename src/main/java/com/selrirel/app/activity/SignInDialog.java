/*
 * A dialog with one button that runs two sign-in steps in order. The button starts the Google
 * sign-in screen for a result, and onActivityResult turns the returned account's id token into a
 * Firebase credential. Only when Firebase accepts that credential is the listener called with the
 * same Google id token and the dialog dismissed. The title, API client and listener are set only
 * through newInstance and are kept in plain fields, so they must be set this way before the dialog
 * is shown.
 */
package com.selrirel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Signs in with Google, then with Firebase, and hands the id token to its listener.
 */
public class SignInDialog extends DialogFragment {
    static final String TAG = SignInDialog.class.getSimpleName();
    /**
     * Request code that tags the sign-in intent, so that onActivityResult can ignore results
     * belonging to other requests.
     */
    static final int RC_SIGN_IN = 9001;

    public interface SignInListner {
        void onComplete(String userToken);
    }

    private String title;
    private GoogleApiClient googleApiClient;
    private SignInListner listener;

    public static SignInDialog newInstance(String title, GoogleApiClient googleApiClient, SignInListner listener) {
        SignInDialog dialog = new SignInDialog();
        dialog.title = title;
        dialog.googleApiClient = googleApiClient;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(title);
        Button button = new Button(getActivity());
        button.setText("Sign in with Google");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
            }
        });
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) return;
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Log.i(TAG, "-> Google sign-in success: " + result.isSuccess());
        // A failed or cancelled Google sign-in ends here with only the log line, and the dialog
        // stays open.
        if (!result.isSuccess()) return;
        final GoogleSignInAccount account = result.getSignInAccount();
        // Passing the activity ties the completion listener to that activity's lifecycle, so the
        // callback is dropped once the activity stops.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.i(TAG, "-> Firebase sign-in success: " + task.isSuccessful());
                        // If Firebase refuses the credential, nothing is reported to the listener
                        // and the dialog stays open for another try.
                        if (task.isSuccessful()) {
                            listener.onComplete(account.getIdToken());
                            dismiss();
                        }
                    }
                });
    }
}
