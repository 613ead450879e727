/*
 * Stand-in for Firebase's FirebaseOptions (Google's Firebase AARs are not served): the options a
 * Firebase app is set up with. As in Firebase, the application id and the API key are required.
 */
package com.google.firebase;

public final class FirebaseOptions {
    private final String apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket, projectId;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gcmSenderId = b.gcmSenderId;
        storageBucket = b.storageBucket;
        projectId = b.projectId;
    }

    /** All options, one a line: what the instance id's token is made from. */
    @Override
    public String toString() {
        return String.join("\n", apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket, projectId);
    }

    public static final class Builder {
        private String apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket, projectId;

        public Builder setApiKey(String v) { apiKey = v; return this; }
        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setDatabaseUrl(String v) { databaseUrl = v; return this; }
        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }
        public Builder setStorageBucket(String v) { storageBucket = v; return this; }
        public Builder setProjectId(String v) { projectId = v; return this; }

        public FirebaseOptions build() {
            if (applicationId == null || applicationId.isEmpty() || apiKey == null || apiKey.isEmpty()) {
                throw new IllegalStateException("an application id and an API key are needed");
            }
            return new FirebaseOptions(this);
        }
    }
}
