/*
 * Process-wide static helpers and state for the app's native side. initWxQq first asks for storage
 * permission, then builds the WeChat and QQ SDK handles into static fields that other code reads
 * later. stringToDict and dictToString convert between IconInfoVo and a '#'-separated string of
 * eight fields in one fixed order, so each can read what the other writes. The remaining helpers
 * show centered toasts and wrap an error message as JSON.
 */
package app.solratix.yyxq.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.widget.Toast;

import app.solratix.yyxq.vo.IconInfoVo;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

public class XnlModel {


    /**
     * Static mutable fields are shared by every caller in the process and keep their values until
     * the process ends.
     */
    public static String appType = "xnl";

    public static String fdfsUrl = "";
    public static String apiUrl = "";



    /**
     * These stay null until initWxQq runs, so any use before that fails.
     */
    public static IWXAPI wxapi;
    public static Tencent tencent;
    public static EgretNativeAndroid nativeAndroid;

    public static boolean isWXLogin = false;

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but all three entries are requested together.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .WRITE_EXTERNAL_STORAGE,  Manifest.permission.INTERNET};

    /**
     * The permission request is asynchronous, so the SDK setup below runs without waiting for the
     * user's answer. createWXAPI is called with signature checking on.
     */
    public static void initWxQq(Activity activity) {
        requestPermissions(activity);
        String wx_app_id = Constants.WX_APP_ID;
        wxapi = WXAPIFactory.createWXAPI(activity, wx_app_id, true);
        wxapi.registerApp(wx_app_id);
        tencent = Tencent.createInstance(Constants.QQ_APP_ID, activity);
    }


    /**
     * Shows the toast at once, centered with the short duration, and returns it so the caller can
     * cancel it.
     */
    public static Toast makeText(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    /**
     * Does nothing when write storage is already granted. Otherwise the system dialog opens and
     * the answer arrives in the activity's onRequestPermissionsResult with request code 1.
     */
    public static void requestPermissions(Activity activity) {
        // 检查当前Activity是否已经获得存储权限
        int storagePermission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            // 如果没有获得存储权限，就需要调用以下方法弹出对话框向用户请求授权
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    Constants.PERMISSIONS_REQUEST_STORAGE
            );
        }
    }


    /**
     * Field order is infoType#openType#content#path#clType#heartId#judged#index. For example,
     * "1#0#hi#/a#2#7#0#3" gives infoType 1, content "hi", path "/a", clType 2, heartId 7 and index
     * 3. Content or path containing '#' shifts every later field. Fewer than eight parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric int field throws NumberFormatException.
     */
    public static IconInfoVo stringToDict(String obj) {
        IconInfoVo iconInfoVo = new IconInfoVo();
        String[] temp = obj.split(Constants.MARK_JS_IOS);
        iconInfoVo.setInfoType(Integer.parseInt(temp[0]));
        iconInfoVo.setOpenType(Integer.parseInt(temp[1]));
        iconInfoVo.setContent(temp[2]);
        iconInfoVo.setPath(temp[3]);
        iconInfoVo.setClType(Integer.parseInt(temp[4]));
        iconInfoVo.setHeartId(Integer.parseInt(temp[5]));
        iconInfoVo.setJudged(Integer.parseInt(temp[6]));
        iconInfoVo.setIndex(Integer.parseInt(temp[7]));
        return iconInfoVo;
    }

    /**
     * Writes the same order stringToDict reads. The reverse of the example above gives
     * "1#0#hi#/a#2#7#0#3", and null content becomes the text "null".
     */
    public static String dictToString(IconInfoVo iconInfoVo) {
        String temp = "";
        temp += iconInfoVo.getInfoType();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getOpenType();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getContent();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getPath();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getClType();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getHeartId();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getJudged();
        temp += Constants.MARK_JS_IOS + iconInfoVo.getIndex();
        return temp;
    }


    /**
     * Builds a one-key JSON object: a msg of "bad" yields {"errmsg":"bad"}.
     */
    public static String getErrorMsg(String msg) {
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("errmsg", msg);
        JSONObject jsonObject = new JSONObject(mapData);
        return jsonObject.toString();
    }

}
