/* Stand-in for Google's Firebase Authentication, which can't be had here: it signs in the Google account whose id token the credential carries. */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.signedIn(credential.idToken);
        if (account != null) {
            currentUser = new FirebaseUser(account.getDisplayName());
        }
        return new Task<AuthResult>(account != null);
    }

    public void signOut() {
        currentUser = null;
    }
}
