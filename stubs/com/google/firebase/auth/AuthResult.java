// Stand-in for Firebase Auth's com.google.firebase.auth.AuthResult (firebase-auth is not served here): the
// result of a sign-in with the stand-in FirebaseAuth, which the app does not read.
package com.google.firebase.auth;

public interface AuthResult {
}
