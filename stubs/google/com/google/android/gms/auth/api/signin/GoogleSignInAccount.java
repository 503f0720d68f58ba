/* Stand-in for Google Sign-In's account, which can't be had here: accounts that signed in are kept by id token. */
package com.google.android.gms.auth.api.signin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> SIGNED_IN = new ConcurrentHashMap<>();
    private final String idToken;
    private final String displayName;

    public GoogleSignInAccount(String idToken, String displayName) {
        this.idToken = idToken;
        this.displayName = displayName;
        SIGNED_IN.put(idToken, this);
    }

    /** The account that signed in with this id token, or null. */
    public static GoogleSignInAccount signedIn(String idToken) {
        return idToken == null ? null : SIGNED_IN.get(idToken);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
