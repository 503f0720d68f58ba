/* Stand-in for Google's Firebase Authentication credential, which can't be had here: it carries a Google id token. */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
