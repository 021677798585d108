package com.melvetec.wappay.utils;

import android.content.Context;

/**
 * Finds the app's resources by name, so that the screen works in whichever app holds it.
 */
public class ResUtils {

    public static int layout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int id(Context context, String name) {
        return get(context, name, "id");
    }

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
