/*
 * Receives WeChat's answer intent, has the SDK decode it, and turns a login answer into a JSON
 * message for the page before the activity closes itself. Only a SendAuth answer that arrives
 * while XnlModel.isWXLogin marks a pending login is passed on; every other answer is dropped.
 */
package app.solratix.yyxq.wxapi;

import android.os.Bundle;

import app.solratix.yyxq.ui.BaseActivity;
import app.solratix.yyxq.ui.Constants;
import app.solratix.yyxq.ui.XnlModel;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat hands its answers to this activity. A login answer goes to the page on channel "2".
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent calls onReq or onResp with what it decodes, so the answer has already gone
        // to the page by the time finish runs.
        XnlModel.wxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (XnlModel.isWXLogin && resp instanceof SendAuth.Resp) {
            // The flag is cleared first, so a repeated answer is not passed on twice.
            XnlModel.isWXLogin = false;
            String resultStr;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Map<String, String> ret = new HashMap<String, String>();
                ret.put("code", ((SendAuth.Resp) resp).code);
                resultStr = new Gson().toJson(ret);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                resultStr = XnlModel.getErrorMsg("取消授权。");
            } else {
                resultStr = XnlModel.getErrorMsg("授权失败。");
            }
            XnlModel.nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, resultStr);
        }
    }
}
