package com.google.firebase;

public class FirebaseOptions { // SKELETON
    public static class Builder {
        public Builder setApiKey(String v) { return this; }
        public Builder setApplicationId(String v) { return this; }
        public Builder setDatabaseUrl(String v) { return this; }
        public Builder setGcmSenderId(String v) { return this; }
        public Builder setStorageBucket(String v) { return this; }
        public Builder setProjectId(String v) { return this; }
        public FirebaseOptions build() { return new FirebaseOptions(); }
    }
}
