/*
 * Application class that only runs the inherited QuickSdkApplication startup.
 */
package txc.bzcs.android.game;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
