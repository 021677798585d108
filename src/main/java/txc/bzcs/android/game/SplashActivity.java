/*
 * Decides where the app goes when the splash ends. If consent was recorded earlier it opens
 * GameActivity at once; otherwise it first shows a consent dialog linking the privacy terms and
 * the user agreement. Consent is kept under the key "UserPrivacy" in the private preferences file
 * "CQ". Accepting records it and opens the game, while refusing only closes the splash.
 */
package txc.bzcs.android.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    private String pfid = "txc";

    @Override
    public void onSplashStop() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("CQ", Context.MODE_PRIVATE);
        String userPrivacy = sp.getString("UserPrivacy", "");
        if (userPrivacy != "") {
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelling off, the user must choose a button, so the dialog cannot be dismissed
        // while consent is still unstored and the splash is still open.
        builder.setCancelable(false);
        builder.setTitle("用户协议和隐私政策");
        String message = "关于\"隐私条款\"和\"用户协议\",请您务必审核阅读，充分理解\"隐私条款\"和\"用户协议\"各条款项，包括但不限于:为了您提供即时通讯，内容分享等服务，我们需要收集您的设备信息，操作日志等个人信息，您可以再\"设置\"中查看，变更，删除个人信息并管理您的权限。请您先阅读<a href='https://account.example/agreement/?pf_code=" + this.pfid + "&type=2'>《隐私条款》</a>";
        String fullMessage = message + "和<a href='https://account.example/agreement/?pf_code=" + this.pfid + "&type=1'>《用户协议》</a>了解更详细的信息。如果您同意，请点击\"同意\"按钮开始接受我们提供的服务。";
        TextView textView = new TextView(this);
        // fromHtml turns the two anchors into link spans, and LinkMovementMethod lets a tap on
        // them open the link.
        textView.setText(Html.fromHtml(fullMessage));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(textView);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes "1" synchronously before the game starts, so the next onSplashStop
                // finds a non-empty value and skips the dialog.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("UserPrivacy", "1");
                edit.commit();
                Intent intent = new Intent(SplashActivity.this, GameActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusal stores nothing and closes the splash, so the dialog appears again on the
                // next launch.
                SplashActivity.this.finish();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
