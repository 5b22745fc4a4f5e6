package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase's instance id: a() the instance, c() this install's token. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    public String c() {
        return token;
    }
}
