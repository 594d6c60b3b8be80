// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here, and the
// real one needs Google's servers): anonymous sign-in, which always succeeds at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.forResult(new AuthResult() {
        });
    }
}
