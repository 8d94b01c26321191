// Plain stand-in for the Cognito sign-in client (aws-android-sdk-mobile-client): no sign-in
// service here. It reads res/raw/awsconfiguration.json and hands out fixed credentials that the
// S3 replacement in stubs/s3 accepts.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {

    private static AWSMobileClient instance;

    private AWSConfiguration awsConfiguration;

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public InitializeBuilder initialize(Context context) {
        return new InitializeBuilder(context);
    }

    public AWSConfiguration getConfiguration() {
        return awsConfiguration;
    }

    /**
     * Credentials of the S3 replacement (s3rver's default key).
     */
    public AWSCredentialsProvider getCredentialsProvider() {
        return new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials("S3RVER", "S3RVER");
            }

            @Override
            public void refresh() {
            }
        };
    }

    public class InitializeBuilder {

        private final Context context;

        InitializeBuilder(Context context) {
            this.context = context;
        }

        /**
         * Reads res/raw/awsconfiguration.json.
         */
        public void execute() {
            awsConfiguration = new AWSConfiguration(context);
        }
    }
}
