// Stand-in for com.google.firebase.iid.FirebaseInstanceId (the real firebase-iid, which firebase-analytics brings,
// needs Google's servers to issue tokens, so it is excluded in pom.xml). The instance id and token are made on
// this device once per process and handed back through a completed Task.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        // Like the real id: 17 random bytes, URL-safe base64 with no padding, the first 4 bits set to 0111.
        byte[] bytes = new byte[17];
        random.nextBytes(bytes);
        bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
        id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
        byte[] secret = new byte[100];
        random.nextBytes(secret);
        token = id + ":" + Base64.encodeToString(secret, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String theId = id;
        final String theToken = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return theId;
            }

            @Override
            public String getToken() {
                return theToken;
            }
        });
    }
}
