/*
 * Runs the app once without assertions and prints a trace of a scripted page session, for checking
 * the channels by hand. The page file is read line by line, and each line becomes one
 * callFromPage. Only the messages and the toast caused by that line are printed after it.
 */
package app.solratix.yyxq;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import app.solratix.yyxq.ui.XnlModel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would: a device with OpenGL ES 2.0, then MainActivity. Then plays
 * the page file (-Dpage=FILE): each line is a channel, a space and the message. Prints what the
 * page receives and each toast shown. Run: mvn -q test -Dtest=Start -Dpage=stubs/page.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> received = XnlModel.nativeAndroid.pageMessages;
        int toasts = 0;
        // Without -Dpage the script is read from stubs/page.txt, relative to the working
        // directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page", "stubs/page.txt")))) {
            // The line is split at the first space only, so the message may contain spaces. A line
            // with no space calls its channel with an empty message.
            String[] call = line.split(" ", 2);
            System.out.println("page -> " + call[0] + ": " + (call.length > 1 ? call[1] : ""));
            // The list size before the call marks where this line's answers begin.
            int before = received.size();
            XnlModel.nativeAndroid.callFromPage(call[0], call.length > 1 ? call[1] : "");
            // Runs posted work, such as the exit broadcast, before the trace is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : received.subList(before, received.size())) {
                System.out.println("page <- " + message);
            }
            // Only the latest toast is printed, so if one line raises two toasts, the first is
            // lost.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        System.out.println("MainActivity finishing: " + activity.isFinishing());
    }
}
