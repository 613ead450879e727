package com.google.firebase.iid;

public class FirebaseInstanceId { // SKELETON
    public static FirebaseInstanceId getInstance() { return new FirebaseInstanceId(); }
    public String getToken() { return null; }
}
