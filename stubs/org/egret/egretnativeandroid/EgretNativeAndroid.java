// Stand-in for the Egret native runtime (an engine no registry serves). It renders nothing and
// runs no script: the page's side is played by callFromPage, and what the app hands to the page is
// kept, in order, in pageMessages.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    /** Each message handed to the page, as "channel: message". */
    public final List<String> pageMessages = new ArrayList<String>();
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    private final Context context;
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** True when the device supports OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        rootLayout = new FrameLayout(context);
        return url != null;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void exitGame() {
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    /**
     * In this stub the message is only recorded, whereas the Egret runtime passes it to the page's
     * script.
     */
    public void callExternalInterface(String name, String message) {
        pageMessages.add(name + ": " + message);
    }

    /** The page's side: calls the interface registered under name, as the page's script would. */
    public void callFromPage(String name, String message) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface != null) {
            iface.callback(message);
        }
    }
}
