/*
 * A started service that fetches unread messages only when it receives the query action.
 * StartupHelper starts it without an action, so that start fetches nothing.
 */
package cn.zaldarix.app.activity.actmsg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.net.ApiCallback;
import cn.zaldarix.app.net.NetworkRequest;
import common.lib.util.JsonUtils;
import de.greenrobot.event.EventBus;

/**
 * The message service: on ACTION_QUERY_UNREAD it asks the server for the user's unread messages
 * and posts them as a MessageListEvent.
 */
public class PushMsgServer extends Service {

    public static final String ACTION_QUERY_UNREAD = "cn.zaldarix.app.pushmsg.queryunread";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service, and other actions are
        // ignored, so neither sends a request.
        if (intent != null && ACTION_QUERY_UNREAD.equals(intent.getAction())) {
            NetworkRequest.request(this, ApiUrls.UNREAD_MESSAGES, null, new ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    // Only a code "0" answer posts an event. Tips and network errors fall to
                    // ApiCallback's empty methods, so subscribers hear nothing. Null or non-array
                    // data posts an empty list.
                    EventBus.getDefault().post(new MessageEvents.MessageListEvent(
                            JsonUtils.parseList(data, MessageBean[].class)));
                }
            });
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is reached only through startService.
        return null;
    }
}
