/*
 * Drives SyfPayActivity under Robolectric. start() installs a listener that records each result as
 * a string, builds the activity with the url, payStyleType and barStyleInfo extras, and takes the
 * WebView as the first child of the syf_layout container. No real page loads, so the tests reach
 * the page's behaviour by calling the WebView's own client and key listener. They then check the
 * recorded results, view visibility, layout sizes and started intents.
 */
package com.melvetec.wappay.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvetec.wappay.interfaces.ISyfPayListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The wap-pay screen loads its page, reports results and hands off to wallets. */
@RunWith(RobolectricTestRunner.class)
public class SyfPayActivityTest {
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private final List<String> results = new ArrayList<>();
    private ActivityController<SyfPayActivity> controller;
    private SyfPayActivity activity;
    private WebView webView;

    private void start(int style, BarStyleInfo bar) {
        // SyfPayActivity.listener is static, so each start() replaces the previous test's
        // listener. The string forms let one list check both content and order, for example "999
        // 余额不足".
        SyfPayActivity.listener = new ISyfPayListener() {
            public void onPaySuccess() {
                results.add("success");
            }

            public void onPayCancel() {
                results.add("cancel");
            }

            public void onPayError(int code, String message) {
                results.add(code + " " + message);
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyfPayActivity.class)
                .putExtra("url", "https://pay.example/order").putExtra("payStyleType", style)
                .putExtra("barStyleInfo", bar);
        // setup() runs create, start, postCreate, resume and visible, so the page load and bar
        // styling are done before any assertion.
        controller = Robolectric.buildActivity(SyfPayActivity.class, intent).setup();
        activity = controller.get();
        // Assumes the WebView is the container's first child; a layout that puts another view
        // first breaks every test here.
        webView = (WebView) ((ViewGroup) view("syf_layout")).getChildAt(0);
    }

    private View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private boolean open(String url) {
        // Calls the installed WebViewClient directly, as a navigation would. A true answer means
        // the activity handled the url itself instead of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** What a real WebView does with a key: Robolectric's WebView hands no key to its OnKeyListener. */
    private void press(int keyCode) {
        // getListenerInfo and mOnKeyListener are hidden framework members, reached by reflection
        // to get the key listener the activity set on the WebView.
        Object listeners = ReflectionHelpers.callInstanceMethod(View.class, webView, "getListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        keys.onKey(webView, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void titleBarStyleAppliesAndPageLoads() {
        BarStyleInfo bar = new BarStyleInfo();
        bar.setTitleContent("收银台");
        bar.setTitleColor(Color.BLUE);
        // At Robolectric's default mdpi density one dp is one pixel, so 120 comes back unchanged
        // as the bar's layout height.
        bar.setLayoutHeightDP(120);
        start(0, bar);
        assertEquals("https://pay.example/order", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) view("syf_title");
        assertEquals("收银台", title.getText().toString());
        assertEquals(Color.BLUE, title.getCurrentTextColor());
        assertEquals(120, view("rl_title").getLayoutParams().height);
        assertEquals(View.VISIBLE, view("rl_title").getVisibility());
        assertEquals(View.GONE, view("syf_loading_layout").getVisibility());
    }

    @Test
    public void resultUrlsReachListener() {
        start(0, null);
        // Four urls in order. Code 200 is success. Code 203 with text between melvetecMsg= and
        // =melvetecMsg gives 999 with that text. Code 203 alone gives 999 with the default text.
        // shuyufuCloseFlag=1 is a cancel.
        open("https://pay.example/done?shuyufuResultCode=200");
        open("https://pay.example/done?shuyufuResultCode=203&melvetecMsg=余额不足=melvetecMsg");
        open("https://pay.example/done?shuyufuResultCode=203");
        open("https://pay.example/done?shuyufuCloseFlag=1");
        assertEquals(List.of("success", "999 余额不足", "999 支付失败", "cancel"), results);
    }

    @Test
    public void backGoesBackInPageThenCancels() {
        start(0, null);
        // A key other than back must report nothing, which the empty-results check below confirms.
        press(KeyEvent.KEYCODE_VOLUME_UP);
        shadowOf(webView).pushEntryToHistory("https://pay.example/order");
        shadowOf(webView).pushEntryToHistory("https://pay.example/next");
        // With two history entries, the first back press goes back in the page and reports
        // nothing. The second back press and the back button each report a cancel, as the final
        // list shows.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(Collections.emptyList(), results);
        press(KeyEvent.KEYCODE_BACK);
        view("syf_back").performClick();
        assertEquals(List.of("cancel", "cancel"), results);
    }

    @Test
    public void loadingStyleShowsOverlayAndCloseCancels() {
        // Style 1 hides the title bar and shows the loading overlay, so the overlay's close button
        // is the way out.
        start(1, null);
        assertEquals(View.GONE, view("rl_title").getVisibility());
        assertEquals(View.VISIBLE, view("syf_loading_layout").getVisibility());
        view("iv_loading_close").performClick();
        assertEquals(List.of("cancel"), results);
    }

    @Test
    public void walletUrlsOpenTheWallet() {
        start(0, null);
        // A weixin url becomes an ACTION_VIEW intent with the same data, and the WebView is told
        // not to load it.
        assertTrue(open("weixin://wap/pay?prepayid=1"));
        Intent weixin = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), weixin.getData());

        // Without the package installed no activity starts; the listener gets error 999 instead,
        // while the url still counts as handled.
        assertTrue(open("alipays://platformapi/startApp?appId=1"));
        assertEquals(List.of("999 支付宝未安装"), results);

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = ALIPAY;
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = ALIPAY;
        alipay.applicationInfo.uid = 10123;
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        // Once the package is installed, the same url starts that app's AlipayLogin component.
        assertTrue(open("alipays://platformapi/startApp?appId=1"));
        assertEquals("com.eg.android.AlipayGphone.AlipayLogin",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the package's process listed as running, an intent: url is parsed into an intent
        // that must be browsable and keep the alipays scheme. It must also carry no selector, even
        // though the url declares one with SEL.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(ALIPAY, 1, null);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(List.of(process));
        assertTrue(open("intent:alipays://platformapi/startApp?appId=1#Intent;SEL;package="
                + ALIPAY + ";end"));
        Intent alipayIntent = shadowOf(activity).getNextStartedActivity();
        assertTrue(alipayIntent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("alipays", alipayIntent.getScheme());
        assertEquals(null, alipayIntent.getSelector());
    }

    @Test
    public void comingBackFromWalletCancelsAfter800ms() {
        // Style 1 starts with the overlay showing; handing off to the wallet must hide it.
        start(1, null);
        open("weixin://wap/pay?prepayid=1");
        assertEquals(View.GONE, view("syf_loading_layout").getVisibility());
        // Leaving for the wallet and coming back resumes the activity, which then posts a cancel
        // 800 ms later. So after 799 ms nothing is recorded, and one more millisecond gives
        // exactly one cancel.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertEquals(Collections.emptyList(), results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("cancel"), results);
    }
}
