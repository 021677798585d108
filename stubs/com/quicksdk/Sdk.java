package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game SDK (a sign-in and billing service, not rebuilt here). It logs what it
 * receives under the tag "QuickSdk". Login signs in a local user that it makes up; pay answers
 * unpaid unless a test calls answerPaid(true); exit ends the activity.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();
    private Listener listener;
    private boolean paid;

    /** The SDK's answers. */
    public interface Listener {
        void onLogin(boolean success, String uid, String userName, String token);

        void onPay(boolean paid, String cpOrderId, String message);
    }

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey, Listener listener) {
        Log.i("QuickSdk", "init " + productCode + " " + productKey);
        this.listener = listener;
    }

    public void login(Activity activity) {
        String uid = "local-" + UUID.randomUUID();
        Log.i("QuickSdk", "login " + uid);
        listener.onLogin(true, uid, "player", UUID.randomUUID().toString());
    }

    public void updateRole(Activity activity, Map<String, String> role) {
        Log.i("QuickSdk", "updateRole " + role);
    }

    public void pay(Activity activity, Map<String, String> order, Map<String, String> role) {
        Log.i("QuickSdk", "pay " + order + " " + role);
        listener.onPay(paid, order.get("cpOrderID"), paid ? "paid" : "unpaid: billing stand-in");
    }

    /** For tests only: makes pay answer paid. */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    public void exit(Activity activity) {
        Log.i("QuickSdk", "exit");
        activity.finish();
    }
}
