/*
 * Bridges string calls to the game SDK: the static onLogin, onUpdateRole and onPay entry points
 * take a message, read the JSON ones into fields and pass them to the inherited requestLogin,
 * requestUpdateRole and requestPay on the one live instance. onCreate stores that instance and
 * asks for any runtime permissions not yet granted. The product code and key come from the SDK's
 * AppConfig. Pressing back runs the normal back handling and then the SDK exit.
 */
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

public class GameActivity extends QuickUnityPlayerproxyActivity {
	/**
	 * Set only in onCreate, and every static entry point dereferences it, so none of them may be
	 * called before the activity is created or they throw NullPointerException.
	 */
	private static GameActivity activity;
    private static String GameObj = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestPermissions();
        setUnityGameObjectName(GameObj);

    }
    /**
     * Checks five permissions one by one and collects only those not yet granted, so a permission
     * the user already gave is never asked for again.
     */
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

        // With all five granted the list is empty and no dialog appears; otherwise every missing
        // one goes out in a single request with request code 1.
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }


    /**
     * msg is never read; the call only starts the login flow.
     */
    public static void onLogin(String msg){
        activity.requestLogin();
    }
    /**
     * Any missing key makes getString throw, and then nothing is forwarded; the exception is only
     * printed. roleName goes before roleId in the request.
     */
    public static void onUpdateRole(String msg){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String zoneid = jsonObject.getString("zoneid");
            String zonename = jsonObject.getString("zonename");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleBalance = jsonObject.getString("roleBalance");
            String vipLv = jsonObject.getString("vipLv");
            String level = jsonObject.getString("level");
            String roleUserparty = jsonObject.getString("roleUserparty");
            String createTime = jsonObject.getString("createTime");
            String gender = jsonObject.getString("gender");
            String fightScore = jsonObject.getString("fightScore");
            // roleUserId, globalUid and dataBuff are fixed values, not taken from the JSON.
            String roleUserId = "1100";
            String professionid = jsonObject.getString("professionid");
            String profession = jsonObject.getString("profession");
            // The old-rank and old-name slots reuse roleId and roleName, so a payload with roleId
            // "42" and roleName "A" sends "42" and "A" in both places.
            String oldRankingLev = roleId;
            String oldDragonName = roleName;
            String globalUid = "无";
            String dataBuff = "true";
            activity.requestUpdateRole(zoneid, zonename, roleName, roleId, roleBalance, vipLv, level, roleUserparty,
                    createTime, gender, fightScore, roleUserId, professionid, profession, oldRankingLev
                    , oldDragonName, globalUid, dataBuff
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * As with onUpdateRole, one missing key drops the whole request.
     */
    public static void onPay(String msg){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");

            // Some JSON keys differ from the field names: "desc" feeds productDesc, "quantifier"
            // feeds virtualName and "cpOrderID", with a capital ID, feeds cpOrderId.
            String productDesc= jsonObject.getString("desc");
            String virtualName = jsonObject.getString("quantifier");
            String cpOrderId = jsonObject.getString("cpOrderID");
            String callbackUrl= jsonObject.getString("callbackUrl");
            String price= jsonObject.getString("price");
            // amount is read as an int and sent on as its decimal text, so 6 or "6" both reach
            // requestPay as "6"; a non-numeric value throws and drops the request.
            Integer amount= jsonObject.getInt("amount");
            String count= jsonObject.getString("count");
            String zonename= jsonObject.getString("zonename");
            String zoneid= jsonObject.getString("zoneid");
            String roleName= jsonObject.getString("roleName");
            String roleId= jsonObject.getString("roleId");
            String roleBalance= jsonObject.getString("roleBalance");
            String vipLv= jsonObject.getString("vipLv");
            String level= jsonObject.getString("level");
            String roleUserparty= jsonObject.getString("roleUserparty");
            String createTime= jsonObject.getString("createTime");
            String extrasParams= jsonObject.getString("extrasParams");
            // The argument order differs from the read order: extrasParams goes seventh, right
            // after callbackUrl and before price.
            activity.requestPay(productId, productName, productDesc, virtualName, cpOrderId, callbackUrl, extrasParams, price,
                    amount.toString(), count, zonename, zoneid, roleName, roleId, roleBalance, vipLv
                    , level, roleUserparty, createTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //这里可以动态去获取产品产品码和产品秘钥
    @Override
	public String getProductCode() {
		// Nothing is cached here; each call asks AppConfig for the product_code entry.
		return AppConfig.getInstance().getConfigValue("product_code");
	}

	@Override
	public String getProductKey() {
		return AppConfig.getInstance().getConfigValue("product_key");
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK exit runs after the default back handling and is given the stored static
        // instance rather than this.
        Sdk.getInstance().exit(activity);
    }
}
