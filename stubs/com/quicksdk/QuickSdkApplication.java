package com.quicksdk;

import android.app.Application;

import com.quicksdk.utility.AppConfig;

/**
 * Stand-in for the game SDK's Application base (the SDK is a sign-in and billing service and is
 * not rebuilt here): it readies the SDK's config from the app's assets.
 */
public class QuickSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().load(this);
    }
}
