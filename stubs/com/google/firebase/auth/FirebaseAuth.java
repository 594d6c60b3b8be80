// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here, and the
// real one needs Google's servers). Anonymous sign-in always succeeds with a user id made on this device, kept
// for the process, as the real anonymous account is kept until sign-out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), true);
        }
        final FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }
}
