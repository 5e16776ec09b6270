/*
 * Stand-in for Baidu's analytics SDK, which no registry here serves: it only logs the start.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void start(Context context) {
        Log.d("StatService", "start " + context.getPackageName());
    }
}
