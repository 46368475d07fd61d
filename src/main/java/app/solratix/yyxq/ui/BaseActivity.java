/*
 * Gives every subclass one exit receiver that lives exactly as long as the activity: it is
 * registered in onCreate and unregistered in onDestroy.
 */
package app.solratix.yyxq.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of the app's activities. While it lives, a broadcast of "action.exit" finishes it, so the
 * page's exit call closes every open activity.
 */
public class BaseActivity extends Activity {

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate. Otherwise the exit broadcast never reaches them,
        // and onDestroy's unregister fails on a receiver that was never registered.
        registerReceiver(exitReceiver, new IntentFilter("action.exit"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
