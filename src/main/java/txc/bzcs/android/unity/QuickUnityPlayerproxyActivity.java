/*
 * Subclasses supply the product code and key, and onCreate hands them to the SDK singleton with
 * this activity as listener, so the SDK's answers come back through onLogin and onPay. The game
 * calls the request methods, which pack their string arguments into insertion-ordered maps and
 * forward them. Answers are packed the same way, turned into JSON and sent by method name to the
 * Unity object named through setUnityGameObjectName. That name has to be set before the first
 * answer, or the target name is still null.
 */
package txc.bzcs.android.unity;

import android.os.Bundle;

import com.quicksdk.Sdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge between the Unity game and the game SDK: it starts the SDK with the product code and key,
 * forwards the game's requests, and sends the SDK's answers to the named Unity object as JSON.
 */
public abstract class QuickUnityPlayerproxyActivity extends UnityPlayerActivity implements Sdk.Listener {
    /**
     * Read by both answer callbacks through sendToUnity; it is null until setUnityGameObjectName
     * is called.
     */
    private String unityGameObjectName;

    public abstract String getProductCode();

    public abstract String getProductKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this activity as the listener is what routes login and pay answers to onLogin
        // and onPay below.
        Sdk.getInstance().init(this, getProductCode(), getProductKey(), this);
    }

    public void setUnityGameObjectName(String name) {
        unityGameObjectName = name;
    }

    public void requestLogin() {
        Sdk.getInstance().login(this);
    }

    public void requestUpdateRole(String zoneid, String zonename, String roleName, String roleId, String roleBalance,
                                  String vipLv, String level, String roleUserparty, String createTime, String gender,
                                  String fightScore, String roleUserId, String professionid, String profession,
                                  String oldRankingLev, String oldDragonName, String globalUid, String dataBuff) {
        // The nine shared role fields come from role(), and the nine extra fields are appended
        // after them. The LinkedHashMap therefore holds 18 keys in exactly this order.
        Map<String, String> role = role(zoneid, zonename, roleName, roleId, roleBalance, vipLv, level, roleUserparty, createTime);
        role.put("gender", gender);
        role.put("fightScore", fightScore);
        role.put("roleUserId", roleUserId);
        role.put("professionid", professionid);
        role.put("profession", profession);
        role.put("oldRankingLev", oldRankingLev);
        role.put("oldDragonName", oldDragonName);
        role.put("globalUid", globalUid);
        role.put("dataBuff", dataBuff);
        Sdk.getInstance().updateRole(this, role);
    }

    public void requestPay(String productId, String productName, String desc, String quantifier, String cpOrderID,
                           String callbackUrl, String extrasParams, String price, String amount, String count,
                           String zonename, String zoneid, String roleName, String roleId, String roleBalance,
                           String vipLv, String level, String roleUserparty, String createTime) {
        // LinkedHashMap keeps insertion order, so the order's ten keys reach the SDK as written
        // here, with amount after price.
        Map<String, String> order = new LinkedHashMap<>();
        order.put("productId", productId);
        order.put("productName", productName);
        order.put("desc", desc);
        order.put("quantifier", quantifier);
        order.put("cpOrderID", cpOrderID);
        order.put("callbackUrl", callbackUrl);
        order.put("extrasParams", extrasParams);
        order.put("price", price);
        order.put("amount", amount);
        order.put("count", count);
        // The role map sent with a payment holds only the nine shared fields, not the extra ones
        // that updateRole adds.
        Sdk.getInstance().pay(this, order,
                role(zoneid, zonename, roleName, roleId, roleBalance, vipLv, level, roleUserparty, createTime));
    }

    /**
     * Builds the nine role fields shared by updateRole and pay. A null argument is stored as a
     * null value, not left out.
     */
    private static Map<String, String> role(String zoneid, String zonename, String roleName, String roleId,
                                            String roleBalance, String vipLv, String level, String roleUserparty,
                                            String createTime) {
        Map<String, String> role = new LinkedHashMap<>();
        role.put("zoneid", zoneid);
        role.put("zonename", zonename);
        role.put("roleName", roleName);
        role.put("roleId", roleId);
        role.put("roleBalance", roleBalance);
        role.put("vipLv", vipLv);
        role.put("level", level);
        role.put("roleUserparty", roleUserparty);
        role.put("createTime", createTime);
        return role;
    }

    @Override
    public void onLogin(boolean success, String uid, String userName, String token) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("uid", uid);
        answer.put("userName", userName);
        answer.put("token", token);
        // The same three keys are sent on success and on failure; only the Unity method name tells
        // the two apart.
        sendToUnity(success ? "onLoginSuccess" : "onLoginFailed", answer);
    }

    @Override
    public void onPay(boolean paid, String cpOrderId, String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("cpOrderID", cpOrderId);
        answer.put("message", message);
        sendToUnity(paid ? "onPaySuccess" : "onPayFailed", answer);
    }

    private void sendToUnity(String method, Map<String, String> answer) {
        // Unity receives the whole answer as one JSON string under the chosen method name. The
        // stubbed player only logs it as "object.method: json".
        UnityPlayer.UnitySendMessage(unityGameObjectName, method, new JSONObject(answer).toString());
    }
}
