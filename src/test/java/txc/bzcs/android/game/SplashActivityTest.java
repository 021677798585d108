/*
 * Launches SplashActivity from the launcher intent the app declares, waits out the splash time,
 * and takes the consent dialog through refusal, then agreement, then a launch with consent already
 * stored. Consent is kept under the key UserPrivacy in the "CQ" preferences. Those preferences
 * persist across the three launches within the one test, so each step sees what the previous step
 * stored.
 */
package txc.bzcs.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.quicksdk.QuickSdkSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app starts from its launcher as Android starts it, and asks for consent once. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advancing the main looper by SPLASH_MILLIS runs the delayed onSplashStop, where the
        // consent check takes place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        return splash;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CQ", 0);
    }

    @Test
    public void launchAsksForConsentOnceAndThenOpensTheGame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);

        // Refusing closes the splash and stores nothing.
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) shadowOf(dialog).getView();
        // The dialog text must handle link taps, so that links in the consent text can be
        // followed.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted before the assertions look at the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Refusing leaves the key unset; the "" here is only the default passed to getString.
        assertEquals("", prefs().getString("UserPrivacy", ""));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The dialog shows again; agreeing stores consent and opens the game.
        splash = launch();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs().getString("UserPrivacy", ""));
        assertEquals(GameActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With consent stored the game opens at once.
        ShadowDialog.reset();
        splash = launch();
        // ShadowDialog.reset() above clears earlier dialogs, so this null check sees only a dialog
        // shown by this launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GameActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
