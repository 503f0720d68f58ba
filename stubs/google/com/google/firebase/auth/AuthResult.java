/* Stand-in for Google's Firebase Authentication result, which can't be had here. */
package com.google.firebase.auth;

public interface AuthResult {
}
