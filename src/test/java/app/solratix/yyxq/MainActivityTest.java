/*
 * Runs MainActivity under Robolectric and plays the page's side of the bridge. A test sets the
 * device's OpenGL version, builds the activity, calls a page channel through
 * XnlModel.nativeAndroid.callFromPage and reads the answer from pageMessages. XnlModel's static
 * fields hold the engine, the QQ and WeChat clients and the pending WeChat login. QQ's screens are
 * caught as started activities and answered through the shadow. WeChat answers travel through
 * MMessageActV2 into WXEntryActivity, and sent WeChat requests are kept by a proxy.
 */
package app.solratix.yyxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import app.solratix.yyxq.ui.XnlModel;
import app.solratix.yyxq.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * expires_in is in seconds: 7776000 s is 90 days, so a session made from this answer stays
     * valid through any test run.
     */
    private static final String LOGIN = "{\"openid\":\"OID\",\"access_token\":\"TOK\",\"expires_in\":7776000,"
            + "\"nickname\":\"Nick\",\"gender\":\"男\",\"figureurl_1\":\"http://q/1.png\"}";
    /**
     * The page's form of that login: openid becomes userName, access_token becomes token and
     * figureurl_1 becomes avatar. Tests compare the exact string, so key order counts.
     */
    private static final String PROFILE = "{\"gender\":\"男\",\"nickName\":\"Nick\",\"avatar\":\"http://q/1.png\","
            + "\"userName\":\"OID\",\"token\":\"TOK\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * These fields are static. Without this reset a test could inherit an engine or a pending
     * WeChat login, and the OpenGL test could not see null.
     */
    @Before
    public void reset() {
        XnlModel.nativeAndroid = null;
        XnlModel.isWXLogin = false;
    }

    /**
     * reqGlEsVersion keeps the major version in its high 16 bits: 0x20000 is ES 2.0 and 0x10000 is
     * ES 1.0. setup() then creates, starts and resumes the activity.
     */
    private void start(int glEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void start() {
        start(0x20000);
    }

    /**
     * The handler runs inside callFromPage, so its answer is already recorded when this returns. A
     * channel that answers nothing leaves an older message here, or null.
     */
    private String page(String channel, String message) {
        XnlModel.nativeAndroid.callFromPage(channel, message);
        return last();
    }

    /** The last message handed to the page. */
    private String last() {
        List<String> received = XnlModel.nativeAndroid.pageMessages;
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    private void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // QQ is found by package name alone, so it needs no signature.
        info.signatures = signature == null ? null : new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void installWeChat() throws Exception {
        // WeChat must carry the signature the SDK compares against, read here from the SDK's
        // private WX_APP_SIGNATURE field.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        install("com.tencent.mm", new Signature((String) field.get(null)));
    }

    /** Asks QQ to log in and answers with its login screen's result. */
    private Intent qqLogin(int resultCode, String response) {
        // Channel "2" with "1" asks for a QQ login, which starts QQ's screen for result with
        // request 11101. receiveResult then answers it through onActivityResult. A null response
        // sends no data Intent.
        page("2", "1");
        ShadowActivity shadow = shadowOf(activity);
        Intent login = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(login, resultCode, response == null ? null : new Intent().putExtra("response", response));
        return login;
    }

    @Test
    public void startMakesEngineAsksPermissionsAndShowsRoot() {
        start();
        assertTrue(XnlModel.wxapi != null && XnlModel.tencent != null);
        assertEquals(XnlModel.nativeAndroid.getRootFrameLayout(),
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
    }

    @Test
    public void startAsksNoPermissionWhenWriteIsGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deviceWithoutGlEs2StopsWithToast() {
        start(0x10000);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // Below ES 2.0 the app stops after the toast and no engine is made.
        assertNull(XnlModel.nativeAndroid);
    }

    @Test
    public void handshake() {
        start();
        // The page's handshake on "sendToNative" is answered on "sendToJS" with "0,0".
        assertEquals("sendToJS: 0,0", page("sendToNative", ""));
    }

    @Test
    public void appTopIsStatusBarHeight() {
        start();
        // Channel "1" answers with the status bar height followed by "#0".
        assertEquals("1: " + activity.getStatusBarHeight(activity) + "#0", page("1", ""));
        assertTrue(activity.getStatusBarHeight(activity) > 0);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void statusBarHeightIsInDp() {
        start();
        // At xxhdpi, 3 pixels per dp, the answer is still 24, so the height is given in dp.
        assertEquals(24, activity.getStatusBarHeight(activity));
    }

    @Test
    public void qqLoginAnswerReachesPageAsProfile() {
        start();
        install("com.tencent.mobileqq", null);
        Intent login = qqLogin(Activity.RESULT_OK, LOGIN);
        assertEquals("com.tencent.mobileqq", login.getPackage());
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // The profile can only come from a saved session whose access_token matches the client's.
        // So the login answer must have been saved and its token set.
        assertEquals("2: " + PROFILE, last());
    }

    @Test
    public void qqLoginNotInstalledCancelledOrFailed() {
        start();
        assertEquals("2: {\"errmsg\":\"请安装QQ后，再尝试QQ授权登陆。\"}", page("2", "1"));
        install("com.tencent.mobileqq", null);
        // A cancelled screen reaches onCancel.
        qqLogin(Activity.RESULT_CANCELED, null);
        assertEquals("2: {\"errmsg\":\"取消授权。\"}", last());
        // Text that is not JSON fails to parse and reaches onError, which the page sees as
        // authorisation failure.
        qqLogin(Activity.RESULT_OK, "not json");
        assertEquals("2: {\"errmsg\":\"授权失败。\"}", last());
    }

    @Test
    public void validOrSavedQqSessionIsReusedUntilCacheCleared() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        install("com.tencent.mobileqq", null);
        qqLogin(Activity.RESULT_OK, LOGIN);
        // Both answers are the same string, so the old messages are cleared to prove that a fresh
        // answer came.
        XnlModel.nativeAndroid.pageMessages.clear();
        assertEquals("2: " + PROFILE, page("2", "1"));
        controller.pause().stop().destroy();
        start();
        assertEquals("2: " + PROFILE, page("2", "1"));
        // A new activity answers without starting QQ's screen, so the session came back from what
        // was saved.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        controller.pause().stop().destroy();
        start();
        assertEquals("6: clear ok", page("6", ""));
        // After channel "6" clears the cache, the same ask starts a QQ login again.
        page("2", "1");
        assertEquals(11101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void weChatLoginCodeReachesPage() throws Exception {
        installWeChat();
        start();
        List<BaseReq> sent = recordWeChatRequests();
        page("2", "2");
        // Channel "2" with "2" marks a pending WeChat login and sends a SendAuth request for the
        // user-info scope.
        assertTrue(XnlModel.isWXLogin);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE";
        assertEquals("2: {\"code\":\"CODE\"}", weChatAnswers(resp));
        assertFalse(XnlModel.isWXLogin);
    }

    /** Hands resp to WXEntryActivity as WeChat does, and gives the page's last message. */
    private String weChatAnswers(BaseResp resp) {
        // onResp ignores answers unless a login is pending, so the mark is set here. The
        // not-installed test needs this because it sent no request.
        XnlModel.isWXLogin = true;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Cleared so that the activity read below is the one MMessageActV2.send starts.
        shadowOf(app).clearNextStartedActivities();
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
        // onCreate handles the answer and finishes the activity itself.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
        return last();
    }

    @Test
    public void weChatNotInstalledCancelledOrDenied() {
        start();
        assertEquals("2: {\"errmsg\":\"请安装微信后，再尝试微信授权登陆。\"}", page("2", "2"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("2: {\"errmsg\":\"取消授权。\"}", weChatAnswers(resp));
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // Every error except user cancel, denial included, is reported as authorisation failure.
        assertEquals("2: {\"errmsg\":\"授权失败。\"}", weChatAnswers(resp));
    }

    @Test
    public void saveUrls() {
        start();
        // Channel "5" splits its message at "#": the first part becomes apiUrl and the second
        // fdfsUrl.
        assertEquals("5: ok", page("5", "https://api.example#https://img.example"));
        assertEquals("https://api.example", XnlModel.apiUrl);
        assertEquals("https://img.example", XnlModel.fdfsUrl);
        // With nothing after "#", fdfsUrl becomes an empty string.
        assertEquals("5: ok", page("5", "https://api2.example#"));
        assertEquals("https://api2.example", XnlModel.apiUrl);
        assertEquals("", XnlModel.fdfsUrl);
    }

    @Test
    public void exitFinishesActivity() {
        start();
        assertEquals("7: ok", page("7", ""));
        // The exit broadcast reaches BaseActivity's receiver only when the main looper runs its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatShareSendsWebpage() throws Exception {
        installWeChat();
        start();
        List<BaseReq> sent = recordWeChatRequests();
        assertEquals("8: ok", page("8", ""));
        // Channel "8" sends a webpage message whose thumbnail, 180 pixels wide, is encoded in
        // thumbData.
        WXMediaMessage message = ((SendMessageToWX.Req) sent.get(0)).message;
        assertEquals("宇一小学究", message.title);
        assertTrue(message.mediaObject instanceof WXWebpageObject);
        Bitmap thumb = BitmapFactory.decodeByteArray(message.thumbData, 0, message.thumbData.length);
        assertEquals(180, thumb.getWidth());
    }

    /** Records what the app hands the WeChat SDK, which still sends it. */
    private List<BaseReq> recordWeChatRequests() {
        List<BaseReq> sent = new ArrayList<BaseReq>();
        // Call this after start, which puts the api in XnlModel.wxapi; requests sent before this
        // call are not kept.
        IWXAPI api = XnlModel.wxapi;
        XnlModel.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(api, args);
                });
        return sent;
    }

    @Test
    public void qqShareStartsQqWithParams() {
        start();
        assertEquals("9: ok", page("9", ""));
        // Channel "9" starts QQ's share screen with the share params as intent extras.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("宇一小学究", share.getStringExtra("title"));
        assertEquals(1, share.getIntExtra("req_type", 0));
    }

    @Test
    public void requestFourAnswerReachesPage() {
        start();
        // A result for request 4 passes its "info" extra unchanged to channel "4".
        activity.onActivityResult(4, 4, new Intent().putExtra("info", "INFO"));
        assertEquals("4: INFO", last());
    }

    @Test
    public void lifecycleBackAndDestroy() {
        start();
        install("com.tencent.mobileqq", null);
        qqLogin(Activity.RESULT_OK, LOGIN);
        controller.pause().resume();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // XnlModel.tencent still holds this activity's client, and after destroy the session from
        // the login above is gone.
        assertFalse(XnlModel.tencent.isSessionValid());
    }

    @Test
    public void permissionAnswerToastsUnlessGranted() {
        start();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 0 is PERMISSION_GRANTED, so no toast is shown.
        activity.onRequestPermissionsResult(1, permissions, new int[] {0});
        assertEquals(0, ShadowToast.shownToastCount());
        // -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(1, permissions, new int[] {-1});
        assertEquals("Please give me storage permission!", ShadowToast.getTextOfLatestToast());
        // An empty result, as when the request is interrupted, also shows a toast, making two in
        // all.
        activity.onRequestPermissionsResult(1, permissions, new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void pngNamesInDirectory() throws Exception {
        File dir = new File(app.getFilesDir(), "png");
        dir.mkdirs();
        new File(dir, "a.PNG").createNewFile();
        new File(dir, "b.txt").createNewFile();
        new File(dir, "c.png").mkdir();
        // Only regular files named .png, in any letter case, are listed; the text file and the
        // directory called c.png are left out.
        assertEquals(List.of("a.PNG"), MainActivity.getPngFileNames(dir.getPath()));
    }

    @Test
    public void bitmapBytesArePngAndRecycledWhenAsked() {
        start();
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        byte[] bytes = activity.bmpToByteArray(bmp, false);
        assertFalse(bmp.isRecycled());
        assertEquals(4, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        // 0x89 is the first byte of the PNG signature, so the bitmap was compressed as PNG.
        assertEquals((byte) 0x89, bytes[0]);
        activity.bmpToByteArray(bmp, true);
        assertTrue(bmp.isRecycled());
    }
}
