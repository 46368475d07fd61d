/*
 * Runs an Egret native game engine inside this activity and connects it to QQ and WeChat login and
 * sharing. onCreate builds the engine and shares it and the SDK clients through static XnlModel
 * fields. It registers the named external interfaces the game script calls, then loads the game
 * page and shows the engine's root layout. Each interface callback answers the script with
 * callExternalInterface, in most cases on the name it was called on. QQ login passes through
 * checkLogin, login and onActivityResult into BaseUiListener, and ends in userListener sending the
 * profile JSON back.
 */
package app.solratix.yyxq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import app.solratix.yyxq.ui.BaseActivity;
import app.solratix.yyxq.ui.Constants;
import app.solratix.yyxq.ui.XnlModel;
import app.solratix.yyxq.vo.UserInfoVo;

import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private final String TAG = "MainActivity";

	private EgretNativeAndroid nativeAndroid;// 主引擎
	/**
	 * Gets the result of the interactive QQ login, both from login() and from onActivityResult.
	 */
	private BaseUiListener mIUiListener;// QQ登录实例
	/**
	 * Gets the QQ profile response and is the last step of every successful QQ login path.
	 */
	private IUiListener userListener;// 用户信息
	private UserInfo userInfo;// Qq用户信息

	/**
	 * Compared against the message the script passes to the GET_USER_INFO interface.
	 */
	public final String LOGIN_QQ = "1";
	public final String LOGIN_WX = "2";

	private int uploadType = Constants.UPLOAD_NO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引擎内置代码
				nativeAndroid = new EgretNativeAndroid(this);
				// Returning here leaves no content view and no listeners, but nativeAndroid is
				// already set, so onPause and onResume still call it.
				if (!nativeAndroid.checkGlEsVersion()) {
					Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
					return;
				}
				// Must be set before initWxQq and before any callback runs, because the profile
				// listener reaches the engine only through XnlModel.nativeAndroid.
				XnlModel.nativeAndroid = nativeAndroid;
				XnlModel.initWxQq(this);

				// 引擎配置
				nativeAndroid.config.showFPS = false;
				nativeAndroid.config.fpsLogTime = 30;
				nativeAndroid.config.disableNativeRender = false;
				nativeAndroid.config.clearCache = false;
				nativeAndroid.config.loadingTimeout = 0;
				// Interfaces are registered before initialize so they already exist when the game
				// page starts calling them.
				setExternalInterfaces();
				if (!nativeAndroid.initialize("https://www.studio.example/yyxq/index.html")) {
					Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
					return;
				}
				setContentView(nativeAndroid.getRootFrameLayout());

		// Both listeners are created only after the engine has initialized; if an earlier return
		// happens they stay null.
		mIUiListener = new BaseUiListener();
		userListener = new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				Log.e(TAG, "登录失败" + arg0.toString());
			}

			@Override
			public void onComplete(final Object response) {
				Log.i(TAG, "登录成功" + response.toString());
				// The SDK may call back off the UI thread, so the parsing and the reply to the
				// engine are posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Gson gson = new Gson();
						UserInfoVo userInfo = gson.fromJson(response.toString(),UserInfoVo.class);

						Map<String, String> ret = new HashMap<String, String>();
						ret.put("userName", XnlModel.tencent.getOpenId());
						ret.put("nickName", userInfo.getNickname());
						ret.put("gender", userInfo.getGender());
						ret.put("avatar", userInfo.getFigureurl_1());
						ret.put("token", XnlModel.tencent.getAccessToken());

						// QQ profile results go out on channel "2" (GET_USER_INFO), like the rest. The
						// JSON has userName (the openid), nickName, gender, avatar (figureurl_1)
						// and token.
						XnlModel.nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, new Gson().toJson(ret));
					}
				});
			}

			@Override
			public void onCancel() {
				Log.e(TAG, "登录取消");
			}
		};

	}

	@Override
	protected void onPause() {
		super.onPause();
		nativeAndroid.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nativeAndroid.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is still passed to super below, so the default back handling also runs after
			// exitGame.
			nativeAndroid.exitGame();
		}
		return super.onKeyDown(keyCode, event);
	}

	//查找目录下所有的png文件名
	public static Vector<String> getPngFileNames(String fileAbsolutePath) {
		// Looks only at direct children, not subfolders, and returns bare names without the folder
		// path; a name such as "A.PNG " matches because it is trimmed and lowercased first.
		Vector<String> vecFile = new Vector<String>();
		File file = new File(fileAbsolutePath);
		File[] subFile = file.listFiles();
		for (int i = 0; i < subFile.length; i++) {
			// 判断是否为文件夹
			if (!subFile[i].isDirectory()) {
				String filename = subFile[i].getName();
				// 判断是否为png结尾
				if (filename.trim().toLowerCase().endsWith(".png")) {
					vecFile.add(filename);
				}
			}
		}
		return vecFile;
	}

	//设置和TS交互
	private void setExternalInterfaces() {
		nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Always replies "0,0" on sendToJS, whatever the message is.
				final String name = "0," + Integer.toString(0);
				nativeAndroid.callExternalInterface("sendToJS", name);
			}
		});
		// 取顶部: the status bar height in dp, then "#0"
		nativeAndroid.setExternalInterface(Constants.GET_APP_TOP, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// For a 72 px status bar at density 3.0 this gives "24#0".
				String resultStr = Integer.toString(getStatusBarHeight(MainActivity.this)) + "#" + Integer.toString(0);
				Vector<String> vecFileName = getPngFileNames(getFilesDir().getPath());
				nativeAndroid.callExternalInterface(Constants.GET_APP_TOP, resultStr);
			}
		});

		//退出APP
		nativeAndroid.setExternalInterface(Constants.APP_EXIT, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				Intent intent = new Intent();
				intent.setAction("action.exit");
				// The "ok" reply is sent right after the broadcast, without waiting for any
				// receiver.
				sendBroadcast(intent);
				nativeAndroid.callExternalInterface(Constants.APP_EXIT, "ok");

			}
		});

		//qq微信登录授权
		nativeAndroid.setExternalInterface(Constants.GET_USER_INFO, new INativePlayer.INativeInterface() {

			@Override
			public void callback(String message) {
				Tencent mTencent = XnlModel.tencent;
				/** qq 登录*/
				if (message.equals(LOGIN_QQ)) {

					if (mTencent.isQQInstalled(MainActivity.this)) {
						/**判断访问的token是否有效*/
						if (!mTencent.isSessionValid()) {
							// With no valid session the stored one is loaded and installed, and
							// checkLogin then asks whether it still works; ret 0 means it does.
							JSONObject json = mTencent.loadSession(Constants.QQ_APP_ID);
							mTencent.initSessionCache(json);
							mTencent.checkLogin(new IUiListener() {
								/**
								 * 执行成功
								 *
								 * @param response API接口返回结果
								 */
								@Override
								public void onComplete(Object response) {

									/**
									 * ret=0登录成功
									 */
									JSONObject j = (JSONObject) response;
									int ret = j.optInt("ret", -1);
									if (ret == 0) {

										// The session is read back and saved again before the
										// profile is requested with the restored token.
										JSONObject session = mTencent.loadSession(Constants.QQ_APP_ID);
										mTencent.saveSession(session);
										userInfo = new UserInfo(MainActivity.this, XnlModel.tencent.getQQToken());
										userInfo.getUserInfo(userListener);
									} else {
										// Falls back to interactive login with scope "all"; its
										// result reaches mIUiListener through onActivityResult.
										XnlModel.tencent.login(MainActivity.this, "all", mIUiListener);
									}

								}

								/**
								 * 执行错误
								 *
								 * @param e 错误实体
								 */
								@Override
								public void onError(UiError e) {
									XnlModel.tencent.login(MainActivity.this, "all", mIUiListener);
								}

								/**
								 * 执行取消
								 */
								@Override
								public void onCancel() {
									String resultStr = XnlModel.getErrorMsg("取消授权。");
									nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, resultStr);
								}
							});


						} else {
							// A valid session goes straight to the profile request.
							userInfo = new UserInfo(MainActivity.this, XnlModel.tencent.getQQToken());
							userInfo.getUserInfo(userListener);
						}
					} else {
						final String resultStr = XnlModel.getErrorMsg("请安装QQ后，再尝试QQ授权登陆。");
						nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, resultStr);
					}

				}

				/** 微信登录*/
				if (message.equals(LOGIN_WX)) {
					if (!XnlModel.wxapi.isWXAppInstalled()) {
						final String resultStr = XnlModel.getErrorMsg("请安装微信后，再尝试微信授权登陆。");
						nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, resultStr);
					} else {
						// No reply to the script is sent from this branch; the outcome comes back
						// through the WeChat API, not through this callback.
						XnlModel.isWXLogin = true;
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						XnlModel.wxapi.sendReq(req);
					}
				}
			}
		});

		//保存api地址，图片地址
		nativeAndroid.setExternalInterface(Constants.SET_URL, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// The message is expected as "apiUrl#imageUrl". The first part goes to apiUrl and
				// the second to fdfsUrl, which stays empty when no image URL is given.
				String[] msg = message.split("#");
				// "a#b#c" sets apiUrl to a and fdfsUrl to b, with the rest dropped; a message with
				// no "#" sets apiUrl to the whole message.
				XnlModel.apiUrl = msg[0];
				XnlModel.fdfsUrl = msg.length > 1 ? msg[1] : "";
				nativeAndroid.callExternalInterface(Constants.SET_URL, "ok");
			}
		});

		nativeAndroid.setExternalInterface(Constants.CLEAR_LOCAL_CACHE, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Only the stored QQ session is cleared; no WeChat state is touched.
				XnlModel.tencent.saveSession(null);
				nativeAndroid.callExternalInterface(Constants.CLEAR_LOCAL_CACHE, "clear ok");
			}
		});
		nativeAndroid.setExternalInterface(Constants.APP_WX_SHARE, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=app.yuyi.xxj";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "宇一小学究";
				msg.description = "休闲、益智、娱乐";
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				// The icon is scaled to 180 by 180 for the share thumbnail; bmpToByteArray
				// recycles the scaled copy after compressing it.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 180, true);
				bmp.recycle();
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends to a chat; "ok" is returned as soon as the request is sent,
				// not when sharing finishes.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				XnlModel.wxapi.sendReq(req);
				nativeAndroid.callExternalInterface(Constants.APP_WX_SHARE, "ok");
			}
		});
		nativeAndroid.setExternalInterface(Constants.APP_QQ_SHARE, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);//设置分享的内容类型
				params.putString("title", "宇一小学究");//分享的标题
				params.putString("summary", "休闲、益智、娱乐");//分享的摘要
				params.putString("targetUrl", "https://a.app.qq.com/o/simple.jsp?pkgname=app.yuyi.xxj");//分享的跳转url
				params.putString("imageUrl", "https://www.studio.example/xxj/resource/assets/init/icon.png");//分享的图片URL
				params.putString("appName", "宇一小学究");
				XnlModel.tencent.shareToQQ(MainActivity.this, params, new BaseUiListener());

				// As with WeChat, "ok" goes back before the QQ share completes.
				nativeAndroid.callExternalInterface(Constants.APP_QQ_SHARE, "ok");
			}
		});
	}

	/**
	 * On success it stores the openid, token and expiry in the shared Tencent client and saves the
	 * session, then requests the profile through userListener; error and cancel answer
	 * GET_USER_INFO with an error message.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(final Object response) {
			XnlModel.makeText(MainActivity.this, "授权成功");
			JSONObject jsonResponse = (JSONObject) response;
			try {
				String openID = jsonResponse.getString("openid");
				String accessToken = jsonResponse.getString("access_token");
				String expiresIn = jsonResponse.getString("expires_in");
				XnlModel.tencent.setOpenId(openID);
				XnlModel.tencent.setAccessToken(accessToken, expiresIn);
				XnlModel.tencent.saveSession(jsonResponse);
				QQToken mQQToken = XnlModel.tencent.getQQToken();
				userInfo = new UserInfo(getApplicationContext(), mQQToken);
				userInfo.getUserInfo(userListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			final String resultStr = XnlModel.getErrorMsg("授权失败。");
			nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, resultStr);
		}

		@Override
		public void onCancel() {
			final String resultStr = XnlModel.getErrorMsg("取消授权。");
			nativeAndroid.callExternalInterface(Constants.GET_USER_INFO, resultStr);
		}
	}

	private String buildTransaction(final String type) {
		// Gives "webpage" followed by the current milliseconds; a null type gives the bare number.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void regToWx() {
	}

	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ login results go back to the SDK, which then calls mIUiListener.
		if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
			Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
		} else if (resultCode == RESULT_OK) {
			// 成功结果在此不做处理
		} else if (resultCode == 4 && requestCode == 4) {
			final String resultStr = data.getStringExtra("info");
			nativeAndroid.callExternalInterface(Constants.OP_VIDEO, resultStr);
		}
	}

	public int getStatusBarHeight(Activity activity) {
		int statusHeight = 0;
		try {
			// Reads the status bar dimension id by reflection from the internal resource class; if
			// any step throws, the top of the visible display frame is used instead.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusHeight = frame.top;
		}
		// Converts pixels to dp with rounding: 75 px at density 2.625 is 28.57, plus 0.5 gives
		// 29.07, which truncates to 29.
		return (int) (statusHeight / activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (XnlModel.tencent != null) {
			// Logs out of QQ whenever the activity is destroyed.
			XnlModel.tencent.logout(this);
		}
	}

	private static final int EXTERNAL_STORAGE_REQ_CODE = Constants.PERMISSIONS_REQUEST_STORAGE;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case EXTERNAL_STORAGE_REQ_CODE: {
				// A grant needs no action here; only a denial or an empty result shows the toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					String content = "Please give me storage permission!";
					Toast.makeText(this, content, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
}
