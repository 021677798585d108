package txc.bzcs.android.game;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quicksdk.Sdk;
import com.quicksdk.utility.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import txc.bzcs.android.unity.QuickUnityPlayerproxyActivity;

/**
 * Unity host activity. The static on* methods are the entry points and each takes a JSON string;
 * they reach the instance through the static field set in onCreate.
 */
public class GameActivity extends QuickUnityPlayerproxyActivity {
	private static GameActivity activity;
    private static String GameObj = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before any static entry point runs. They dereference it unchecked, so a
        // call before onCreate throws NullPointerException.
        activity = this;
        requestPermissions();
        setUnityGameObjectName(GameObj);

    }
    private void requestPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        //打电话
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CALL_PHONE);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.SEND_SMS);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Only missing permissions are asked for, and no request is made when all are granted.
        // Request code 1 marks this batch in the result callback.
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }


    /**
     * The message is ignored; login needs no payload.
     */
    public static void onLogin(String msg){
        activity.requestLogin();
    }
    /**
     * Any missing key makes getString throw, and then nothing is forwarded; the exception is only
     * printed. Variable names differ from the JSON keys. What arrives depends on the key and
     * argument position, for example userName (roleName) goes before userId (roleId).
     */
    public static void onUpdateRole(String msg){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String roleCTime = jsonObject.getString("zoneid");
            String roleCTime1 = jsonObject.getString("zonename");
            String userId = jsonObject.getString("roleId");
            String userName = jsonObject.getString("roleName");
            String userLevel = jsonObject.getString("roleBalance");
            String totalMoney = jsonObject.getString("vipLv");
            String vipLevel = jsonObject.getString("level");
            String gameServerName = jsonObject.getString("roleUserparty");
            String gameServerName1 = jsonObject.getString("createTime");
            String rolePower = jsonObject.getString("gender");
            String roleName = jsonObject.getString("fightScore");
            // These are fixed values rather than values from the message.
            String roleUserId = "1100";
            String roleCTime2 = jsonObject.getString("professionid");
            String oldRankingName = jsonObject.getString("profession");
            // These reuse the roleId and roleName values.
            String oldRankingLev = userId;
            String oldDragonName = userName;
            String Global_UID = "无";
            String dataBuff = "true";
            activity.requestUpdateRole(roleCTime, roleCTime1, userName, userId, userLevel, totalMoney, vipLevel, gameServerName,
                    gameServerName1, rolePower, roleName, roleUserId, roleCTime2, oldRankingName, oldRankingLev
                    , oldDragonName, Global_UID, dataBuff
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * As with onUpdateRole, one missing key drops the whole request. The "extrasParams" key (msg4)
     * fills the seventh argument and the "price" key fills the eighth.
     */
    public static void onPay(String msg){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");

            String productDesc= jsonObject.getString("desc");
            String virtualName = jsonObject.getString("quantifier");
            String cpOrderId = jsonObject.getString("cpOrderID");
            String callbackUrl= jsonObject.getString("callbackUrl");
            String extrasParams= jsonObject.getString("price");
            // "amount" must be numeric. getInt coerces it, so 6.9 becomes 6, and it is passed on
            // as the string "6".
            Integer price= jsonObject.getInt("amount");
            String amount= jsonObject.getString("count");
            String userID= jsonObject.getString("zonename");
            String userName= jsonObject.getString("zoneid");
            String userLevel= jsonObject.getString("roleName");
            String userVIP= jsonObject.getString("roleId");
            String serverName= jsonObject.getString("roleBalance");
            String serverID= jsonObject.getString("vipLv");
            String msg1= jsonObject.getString("level");
            String msg2= jsonObject.getString("roleUserparty");
            String msg3= jsonObject.getString("createTime");
            String msg4= jsonObject.getString("extrasParams");
            activity.requestPay(productId, productName, productDesc, virtualName, cpOrderId, callbackUrl, msg4, extrasParams,
                    price.toString(), amount, userID, userName, userLevel, userVIP, serverName, serverID
                    , msg1, msg2, msg3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //这里可以动态去获取产品产品码和产品秘钥
    @Override
	public String getProductCode() {
		return AppConfig.getInstance().getConfigValue("product_code");
	}

	@Override
	public String getProductKey() {
		return AppConfig.getInstance().getConfigValue("product_key");
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the default back handling, on the instance stored by onCreate.
        Sdk.getInstance().exit(activity);
    }
}
