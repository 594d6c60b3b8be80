// Stand-in for com.google.firebase.iid.FirebaseInstanceId (the real firebase-iid, which firebase-analytics brings,
// needs Google's servers to issue tokens, so it is excluded in pom.xml). The push token is made on this device
// once per process and handed back through a completed Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = "push-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Already complete, unlike Firebase, whose task waits on servers.
        return Tasks.forResult(() -> token);
    }
}
