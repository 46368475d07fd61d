/*
 * Shared constants for the app's JavaScript bridge and native screens. The string codes "1" to "9"
 * name bridge actions, and "#" separates fields in the text form that XnlModel.stringToDict and
 * XnlModel.dictToString read and write. The int constants cover three groups: upload and capture
 * types, activity request codes, and the storage permission request code. The WeChat and QQ app
 * ids are read by XnlModel.initWxQq when it creates the two SDK handles.
 */
package app.solratix.yyxq.ui;

public class Constants {
    //取顶部
    public static final String GET_APP_TOP = "1";
    //取用户
    public static final String GET_USER_INFO = "2";
    //取文件
    public static final String GET_FILE_DATA = "3";
    //操作视频
    public static final String OP_VIDEO = "4";
    //设置URL
    public static final String SET_URL = "5";
    //清除本地缓存
    public static final String CLEAR_LOCAL_CACHE = "6";
    //游戏退出
    public static final String APP_EXIT = "7";
    //微信分享
    public static final String APP_WX_SHARE = "8";
    //QQ分享
    public static final String APP_QQ_SHARE = "9";
    //ios和js传递时的标记
    public static final String MARK_JS_IOS = "#";
    //微信登录

    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    //QQ登录
    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";


    /**
     * String keys grouped by the screen that uses them: a title, a message and thumbnail byte
     * data.
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

    //没上传
    public static final int UPLOAD_NO = 0;
    //上传文本
    public static final int UPLOAD_TEXT = 1;
    //上传图片
    public static final int UPLOAD_IMAGE = 2;
    //上传音频
    public static final int UPLOAD_SOUND = 3;
    //上传视频
    public static final int UPLOAD_VIDEO = 4;

    //拍摄照片
    public static final int TAKE_IMAGE = 5;
    //拍摄视频
    public static final int TAKE_VIDEO = 6;


    /** 调用系统公共视频请求码 **/
    public static final int RESULT_SELECT_VIDEO = 10001;
    /** 调用系统摄像头拍摄视频请求码 **/
    public static final int RESULT_TAKE_VIDEO = 10002;



    /** 监听微信登录返回时 **/
    public static final int WX_LOGIN_CODE = 1001;
    /** 监听QQ登录返回时 **/
    public static final int REQUEST_LOGIN = 11101;

    /**
     * XnlModel.requestPermissions passes this request code, so the permission result comes back
     * tagged with 1. It shares the value 1 with UPLOAD_TEXT, so the two must not be compared
     * against each other.
     */
    public static final int PERMISSIONS_REQUEST_STORAGE = 1;
}
