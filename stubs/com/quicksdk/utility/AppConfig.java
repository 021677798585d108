package com.quicksdk.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the game SDK's config: the values of assets/quicksdk.properties, which ships with
 * the app.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private final Properties values = new Properties();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        try (InputStream in = context.getAssets().open("quicksdk.properties")) {
            values.load(in);
        } catch (IOException e) {
            Log.e("QuickSdk", "config not readable", e);
        }
    }

    public String getConfigValue(String name) {
        return values.getProperty(name);
    }
}
