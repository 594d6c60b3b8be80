// Stand-in for com.google.firebase.iid.InstanceIdResult (the real firebase-iid needs Google's servers and is
// excluded in pom.xml): the push token the stand-in FirebaseInstanceId made.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
