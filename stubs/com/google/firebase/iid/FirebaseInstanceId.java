// Stand-in for Firebase's FirebaseInstanceId: a random id made on the device once per process, handed over as the token through an already completed Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(id));
    }
}
