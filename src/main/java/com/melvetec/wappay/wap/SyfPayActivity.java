/*
 * Hosts a payment page in a WebView and turns the page's navigations into callbacks on the static
 * ISyfPayListener. The intent supplies the start URL, a payStyleType that picks a visible screen
 * with a title bar (0) or a hidden page behind a loading overlay (non-zero), and, for style 0, an
 * optional BarStyleInfo. Every navigation passes through handleUrlLoading, which reads result
 * markers in the URL to report success, failure or cancel, and hands weixin and alipay scheme URLs
 * to external apps. In style 1, launching an app shrinks the window and sets the WebView tag to
 * true; onResume sees that flag and reports a cancel after a delay. Reporting an outcome to the
 * listener also finishes the activity, and onDestroy tears down the WebView and drops the
 * listener.
 */
package com.melvetec.wappay.wap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetec.wappay.interfaces.ISyfPayListener;
import com.melvetec.wappay.utils.AppUtil;
import com.melvetec.wappay.utils.ResUtils;
import com.melvetec.wappay.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SyfPayActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity; releaseWebView sets it to null,
     * so outcomes reached after destroy reach no one.
     */
    public static ISyfPayListener listener;

    /**
     * Prefixes compared against navigated URLs: the weixin one must start the URL, while the two
     * alipay ones match anywhere in it.
     */
    private final String weixinScheme;
    private final String alipayScheme;
    private final String alipaysScheme;

    private RelativeLayout titleBar;
    private RelativeLayout viewLayout;
    private RelativeLayout webContainer;
    private RelativeLayout loadingLayout;
    private ImageView backButton;
    private ImageView loadingCloseButton;
    private TextView titleText;
    private WebView webView;
    private WebSettings webSettings;

    /**
     * 0 shows the title bar; any other value hides the page, though the listener wiring, back-key
     * handling and window shrinking test for exactly 1.
     */
    private int payStyle;
    private int payChannel;
    /**
     * Used only to post the delayed cancel from checkPendingCancel.
     */
    private final ActivityHandler handler;

    public SyfPayActivity() {
        weixinScheme = "weixin://";
        alipayScheme = "alipay://";
        alipaysScheme = "alipays://";
        handler = new ActivityHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Order matters: initViews reads payStyle from the intent, and initData and bindListeners
        // both branch on it.
        initViews();
        initData();
        bindListeners();
    }

    protected int getLayoutResId() {
        return ResUtils.layout(this, "wappay_layout");
    }

    protected void initViews() {
        titleBar = findViewById(ResUtils.id(this, "rl_title"));
        viewLayout = findViewById(ResUtils.id(this, "syf_view_layout"));
        webContainer = findViewById(ResUtils.id(this, "syf_layout"));
        loadingLayout = findViewById(ResUtils.id(this, "syf_loading_layout"));
        loadingCloseButton = findViewById(ResUtils.id(this, "iv_loading_close"));
        backButton = findViewById(ResUtils.id(this, "syf_back"));
        titleText = findViewById(ResUtils.id(this, "syf_title"));
        // Built with the application context and added to the container in code, so releaseWebView
        // can detach it from whatever parent it has.
        webView = new WebView(getApplicationContext());
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, webParams);
        // A missing extra gives 0, the visible title-bar mode.
        payStyle = getIntent().getIntExtra("payStyleType", 0);
        initWindowSize();
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayChromeClient());
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Copies the display size into the window attributes, then switches the title bar, container
     * size, overlay and background color by payStyle.
     */
    private void initWindowSize() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = display.getHeight();
        if (payStyle == 0) {
            titleBar.setVisibility(View.VISIBLE);
            webContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            webContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            loadingLayout.setVisibility(View.GONE);
            loadingCloseButton.setVisibility(View.GONE);
            viewLayout.setBackgroundColor(Color.parseColor("#40000000"));
        } else {
            titleBar.setVisibility(View.GONE);
            // A zero-size container keeps the page out of view while it loads, and the loading
            // overlay with its close button shows instead.
            webContainer.getLayoutParams().height = 0;
            webContainer.getLayoutParams().width = 0;
            loadingCloseButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            viewLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    protected void initData() {
        if (payStyle == 0) {
            // Bar styling applies only to style 0; a null extra returns early in applyBarStyle and
            // keeps the layout's defaults.
            applyBarStyle((BarStyleInfo) getIntent().getSerializableExtra("barStyleInfo"));
        }
        String url = StringUtils.toString(getIntent().getStringExtra("url"));
        loadUrl(webView, url, null);
    }

    protected void bindListeners() {
        if (payStyle == 1) {
            // Setting a listener makes these layouts clickable, so taps on them are absorbed and
            // do nothing.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            loadingCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPayCancelled();
                }
            });
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPayCancelled();
                }
            });
        }
        bindKeyListener();
    }

    private void applyBarStyle(BarStyleInfo info) {
        if (info == null) {
            return;
        }
        titleText.setText(StringUtils.toString(info.getTitleContent()));
        titleText.setTextSize(info.getTitleSize());
        titleText.setTextColor(info.getTitleColor());
        // A bitmap takes priority over a resource id, and ids of 0 or below are ignored.
        if (info.getBackBitmap() != null) {
            backButton.setImageBitmap(info.getBackBitmap());
        } else if (info.getBackResId() > 0) {
            backButton.setImageResource(info.getBackResId());
        }
        if (info.getBarBackgroundResId() > 0) {
            titleBar.setBackgroundResource(info.getBarBackgroundResId());
        }
        if (info.getLayoutHeightDP() > 0) {
            // Converts dp to pixels with rounding: 45 dp at density 1.5 gives 67.5 + 0.5 = 68 px.
            titleBar.getLayoutParams().height =
                    (int) (info.getLayoutHeightDP() * getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    /**
     * A null header map falls back to the plain loadUrl overload; the view is made visible either
     * way.
     */
    public void loadUrl(WebView web, String url, Map<String, String> header) {
        web.setVisibility(View.VISIBLE);
        if (header != null) {
            web.loadUrl(url, header);
        } else {
            web.loadUrl(url);
        }
    }

    private void bindKeyListener() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press acts once rather than again on
                // release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back first walks the WebView history and consumes the key while pages
                    // remain.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && goBackIfPossible()) {
                        return true;
                    }
                    // With no history left, style 1 does nothing here, while the other styles
                    // report a cancel; false is returned so the event is not consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && payStyle != 1) {
                        onPayCancelled();
                    }
                }
                return false;
            }
        });
    }

    private boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a launched payment app.
        checkPendingCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    /**
     * 销毁WebView
     */
    @SuppressWarnings("deprecation")
    public void releaseWebView() {
        // Dropping the static listener prevents later callbacks from going to a caller tied to
        // this destroyed screen.
        if (listener != null) {
            listener = null;
        }
        if (webView != null) {
            // The WebView is detached from its container before it is destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Any Throwable from destroy is swallowed so onDestroy finishes normally.
            try {
                webView.destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns true when this code handled the URL and the WebView must not load it, and false to
     * let the WebView load it as usual.
     */
    public boolean handleUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }

        // Result markers are checked before the scheme tests, so a marker URL still falls through
        // to them and usually returns false, letting the page load.
        if (url.contains("resultCode=200") || url.contains("shuyufuResultCode=200")) {
            onPaySucceeded();
        } else if (url.contains("shuyufuResultCode=203")) {
            if (listener != null) {
                webView.setTag(false);
                String msg = "支付失败";
                // Extracts text between the two markers, e.g.
                // "?a=1&melvetecMsg=Declined=melvetecMsg" substrings to "melvetecMsg=Declined",
                // and the replace leaves "Declined"; without both markers the default message is
                // kept.
                if (url.contains("melvetecMsg=") && url.contains("=melvetecMsg")) {
                    msg = StringUtils.toString(url.substring(url.indexOf("melvetecMsg="), url.indexOf("=melvetecMsg")));
                    msg = msg.replace("melvetecMsg=", "");
                }
                onPayFailed(msg);
            }
        } else if (url.contains("shuyufuCloseFlag=1")) {
            onPayCancelled();
        }

        // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
        // which is reported as a failure with the exception message.
        if (url.startsWith(weixinScheme)) {
            try {
                payChannel = 1;//微信
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                hideWhenLaunched();
            } catch (Exception e) {
                onPayFailed(e.getMessage());
                e.printStackTrace();
            }
            return true;
        } else if (url.contains(alipayScheme) || url.contains(alipaysScheme)) {
            try {
                payChannel = 2;//支付宝
                // URI_INTENT_SCHEME lets intent: style URLs as well as plain alipay links become
                // an Intent; clearing the selector keeps only the parsed intent's own target.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setSelector(null);
                //先验证是否安装支付宝
                int uid = AppUtil.getPackageUid(this, "com.eg.android.AlipayGphone");
                // A uid of 0 or below is taken to mean the package is not installed, so no launch
                // is tried.
                if (uid <= 0) {
                    onPayFailed("支付宝未安装");
                } else {
                    boolean appRunning = AppUtil.isAppRunning(this, "com.eg.android.AlipayGphone");
                    boolean processRunning = AppUtil.isProcessRunning(this, uid);
                    // When the app or its process is running, the intent is sent as an implicit
                    // browsable one with no explicit component.
                    if (appRunning || processRunning) {
                        //如果支付宝已运行，直接拉起支付
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                    } else {
                        try {
                            //如果支付宝未运行，先启动支付宝，再拉起支付
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setComponent(new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin"));
                            startActivity(intent);
                        } catch (Exception ee2) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            startActivity(intent);
                        }
                    }
                }
                // Reached only after a launch path ran without throwing, including the
                // not-installed case, where onPayFailed has already called finish.
                hideWhenLaunched();
                return true;
            } catch (Exception e) {
                onPayFailed(e.getMessage());
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * In style 1 sets the tag that checkPendingCancel looks for, then collapses the window to zero
     * size and hides the overlay so only the launched app is seen.
     */
    private void hideWhenLaunched() {
        if (payStyle == 1) {
            webView.setTag(true);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = 0;
            lp.height = 0;
            getWindow().setAttributes(lp);
            loadingCloseButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always reports error code 999 and always finishes, even when no listener is set.
     */
    private void onPayFailed(String msg) {
        if (listener != null) {
            listener.onPayError(999, StringUtils.toString(msg));
        }
        finish();
    }

    /**
     * Clears the pending-cancel flag; the activity finishes only when a listener is present to
     * receive the cancel.
     */
    private void onPayCancelled() {
        webView.setTag(false);
        if (listener != null) {
            listener.onPayCancel();
            finish();
        }
    }

    private void onPaySucceeded() {
        webView.setTag(false);
        if (listener != null) {
            listener.onPaySuccess();
            finish();
        }
    }

    /**
     * A true tag means a payment app was launched in style 1 and the user has come back; the tag
     * is cleared first so later resumes do not post again, and the cancel fires after 800 ms.
     */
    private void checkPendingCancel() {
        if (webView != null && webView.getTag() != null && (boolean) webView.getTag()) {
            webView.setTag(false);
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            onPayCancelled();
                        }
                    }
                    , 800L);
        }
    }

    /**
     * WebViewClient
     */
    public class PayWebViewClient extends WebViewClient {
        /**
         * Requests a new layout after each resource loads.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            view.requestLayout();
        }

        /**
         * Scheme and result URLs are handled first; anything else goes to the default behavior.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleUrlLoading(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Every override only delegates to the default WebChromeClient behavior.
     */
    public class PayChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Holds the activity through a WeakReference, so the handler itself does not keep the activity
     * reachable; handleMessage only resolves that reference.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<SyfPayActivity> activityRef;

        public ActivityHandler(SyfPayActivity activity) {
            activityRef = new WeakReference<SyfPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SyfPayActivity activity = activityRef.get();
            if (activity != null) {
            }
        }
    }

}
