// Stand-in for the QQ open SDK (a sign-in service no registry serves). Login and share start QQ's
// screens by intent; the login answer comes back as the JSON extra "response". The session is
// saved in shared preferences under the instance's app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final QQToken token;
    private final SharedPreferences sessions;

    private Tencent(String appId, Context context) {
        token = new QQToken(appId);
        sessions = context.getSharedPreferences("qq_session", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new instance with an empty token in this stub; the QQ SDK keeps one shared
     * instance per app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null && System.currentTimeMillis() < token.getExpiresTime();
    }

    /** Saves the session under this instance's app id; null clears it. */
    public void saveSession(JSONObject json) {
        if (json == null) {
            sessions.edit().remove(token.getAppId()).apply();
            return;
        }
        try {
            JSONObject saved = new JSONObject(json.toString());
            if (!saved.has("expires_time")) {
                saved.put("expires_time", System.currentTimeMillis() + saved.optLong("expires_in") * 1000);
            }
            sessions.edit().putString(token.getAppId(), saved.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject loadSession(String appId) {
        String saved = sessions.getString(appId, null);
        try {
            return saved == null ? null : new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    public void initSessionCache(JSONObject json) {
        if (json != null) {
            token.setOpenId(json.optString("openid"));
            token.setAccessToken(json.optString("access_token"), json.optLong("expires_time"));
        }
    }

    public void checkLogin(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", isSessionValid() ? 0 : 100030));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }

    /** Starts QQ's login screen; its answer reaches onActivityResult with REQUEST_LOGIN. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(QQ_PACKAGE)
                .putExtra("client_id", token.getAppId()).putExtra("scope", scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("response");
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "unreadable answer", response));
        }
        return true;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Starts QQ's share screen with the params. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The listener is never called in this stub, whereas the QQ SDK reports the share's
        // completion, cancel or error to it.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params));
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, 0);
    }
}
