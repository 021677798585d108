/*
 * Tests GameActivity against the stubbed SDK and Unity player, which log what they receive under
 * the tags QuickSdk and UnityPlayer. lastLog reads the newest entry, so each test can assert on
 * exactly what was forwarded. The game's calls are static methods taking a JSON string built by
 * message(). In that JSON each value is its own key's name, so a forwarded map shows where every
 * value came from. startGame grants two permissions first, so the start-up test can check which
 * ones are still requested.
 */
package txc.bzcs.android.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.quicksdk.Sdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The game's calls reach the SDK through GameActivity, and its answers reach "main". */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Thirteen keys. The role JSON has no roleUserId, oldRankingLev, oldDragonName, globalUid or
     * dataBuff; the expected updateRole line shows those filled in by the activity.
     */
    private static final String[] ROLE_KEYS = {"zoneid", "zonename", "roleId", "roleName", "roleBalance", "vipLv",
            "level", "roleUserparty", "createTime", "gender", "fightScore", "professionid", "profession"};
    /**
     * Eighteen keys; amount is left out so each test can set it, including to something that is
     * not a number.
     */
    private static final String[] PAY_KEYS = {"productId", "productName", "desc", "quantifier", "cpOrderID",
            "callbackUrl", "price", "count", "zonename", "zoneid", "roleName", "roleId", "roleBalance", "vipLv",
            "level", "roleUserparty", "createTime", "extrasParams"};

    private GameActivity activity;

    @Before
    public void startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Each key's value is its own name. */
    private static JSONObject message(String... keys) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : keys) {
            json.put(key, key);
        }
        return json;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns null when nothing has been logged under the tag yet.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startInitsSdkWithConfiguredCodeAndAsksOnlyForMissingPermissions() {
        // Seeing the configured code and key in the init log shows that init ran during setup,
        // with values read from the SDK config.
        assertEquals("init PRODUCT_CODE_ISSUED_BY_SDK PRODUCT_KEY_ISSUED_BY_SDK", lastLog("QuickSdk"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the three permissions not granted in startGame are requested, under request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
    }

    @Test
    public void loginAnswerReachesUnityObject() throws Exception {
        // The stub signs in a made-up local user. Its answer must reach the object named main as
        // onLoginSuccess, with a non-empty uid.
        GameActivity.onLogin("");
        String sent = lastLog("UnityPlayer");
        assertTrue(sent, sent.startsWith("main.onLoginSuccess: "));
        JSONObject answer = new JSONObject(sent.substring("main.onLoginSuccess: ".length()));
        assertTrue(answer.getString("uid").length() > 0);
    }

    @Test
    public void roleReportReachesSdkAndMissingKeyForwardsNothing() throws Exception {
        GameActivity.onUpdateRole(message(ROLE_KEYS).toString());
        // The expected line shows the activity's mapping: roleUserId is 1100, oldRankingLev takes
        // roleId, oldDragonName takes roleName, globalUid is 无 and dataBuff is true.
        assertEquals("updateRole {zoneid=zoneid, zonename=zonename, roleName=roleName, roleId=roleId, roleBalance=roleBalance,"
                + " vipLv=vipLv, level=level, roleUserparty=roleUserparty, createTime=createTime, gender=gender,"
                + " fightScore=fightScore, roleUserId=1100, professionid=professionid, profession=profession,"
                + " oldRankingLev=roleId, oldDragonName=roleName, globalUid=无, dataBuff=true}", lastLog("QuickSdk"));

        int sdkCalls = ShadowLog.getLogsForTag("QuickSdk").size();
        JSONObject incomplete = message(ROLE_KEYS);
        incomplete.remove("gender");
        GameActivity.onUpdateRole(incomplete.toString());
        // With gender missing nothing reaches the SDK, so the QuickSdk log count must not grow.
        assertEquals(sdkCalls, ShadowLog.getLogsForTag("QuickSdk").size());
    }

    @Test
    public void payReachesSdkAndAnswerReachesUnityObject() throws Exception {
        JSONObject order = message(PAY_KEYS).put("amount", "6");
        GameActivity.onPay(order.toString());
        assertEquals("pay {productId=productId, productName=productName, desc=desc, quantifier=quantifier,"
                + " cpOrderID=cpOrderID, callbackUrl=callbackUrl, extrasParams=extrasParams, price=price, amount=6,"
                + " count=count} {zoneid=zoneid, zonename=zonename, roleName=roleName, roleId=roleId,"
                + " roleBalance=roleBalance, vipLv=vipLv, level=level, roleUserparty=roleUserparty,"
                + " createTime=createTime}", lastLog("QuickSdk"));
        // The stub answers unpaid by default, so the first payment ends in onPayFailed carrying
        // the stub's message.
        assertEquals("main.onPayFailed: {\"cpOrderID\":\"cpOrderID\",\"message\":\"unpaid: billing stand-in\"}",
                lastLog("UnityPlayer"));

        // answerPaid changes the shared singleton; the finally block resets it so later tests
        // still get unpaid answers.
        Sdk.getInstance().answerPaid(true);
        try {
            GameActivity.onPay(order.toString());
            assertTrue(lastLog("UnityPlayer").startsWith("main.onPaySuccess: {\"cpOrderID\":\"cpOrderID\""));
        } finally {
            Sdk.getInstance().answerPaid(false);
        }

        int sdkCalls = ShadowLog.getLogsForTag("QuickSdk").size();
        GameActivity.onPay(order.put("amount", "six").toString());
        // An amount of "six" stops the call before the SDK, again shown by an unchanged log count.
        assertEquals(sdkCalls, ShadowLog.getLogsForTag("QuickSdk").size());
    }

    @Test
    public void backEndsInSdkExit() {
        // Back goes through the SDK's exit, and in the stub exit finishes the activity.
        activity.onBackPressed();
        assertEquals("exit", lastLog("QuickSdk"));
        assertTrue(activity.isFinishing());
    }
}
