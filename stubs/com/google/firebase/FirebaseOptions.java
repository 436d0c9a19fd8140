// Stand-in for Firebase's FirebaseOptions (firebase-common): a plain value object naming the project an
// app talks to. The in-process stand-ins keep each app's data by app name, so nothing reads these back.
package com.google.firebase;

public final class FirebaseOptions {

    private final String apiKey;
    private final String applicationId;
    private final String databaseUrl;

    private FirebaseOptions(Builder builder) {
        apiKey = builder.apiKey;
        applicationId = builder.applicationId;
        databaseUrl = builder.databaseUrl;
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
