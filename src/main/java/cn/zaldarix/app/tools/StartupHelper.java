package cn.zaldarix.app.tools;

import android.content.Context;
import android.content.Intent;

import cn.zaldarix.app.activity.actmsg.PushMsgServer;

/**
 * Runs the app's start-up work once per process: it keeps the message service started.
 */
public class StartupHelper {

    /**
     * Resets with the process, so a new process starts the service again.
     */
    private static boolean started = false;

    public static void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        context.startService(new Intent(context, PushMsgServer.class));
    }
}
