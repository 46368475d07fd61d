// Stand-in for the QQ open SDK (a sign-in service no registry serves). The profile comes from the
// saved session that the token belongs to: the login answer, as QQ gave it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    /**
     * This stub builds the profile from the saved login session, unlike the QQ SDK, which fetches
     * it from QQ's server.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject session = Tencent.createInstance(token.getAppId(), context).loadSession(token.getAppId());
        if (session == null || token.getAccessToken() == null
                || !token.getAccessToken().equals(session.optString("access_token"))) {
            listener.onError(new UiError(100030, "token not in the saved session", null));
            return;
        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("ret", 0);
            profile.put("nickname", session.optString("nickname"));
            profile.put("gender", session.optString("gender"));
            profile.put("figureurl_1", session.optString("figureurl_1"));
            listener.onComplete(profile);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
