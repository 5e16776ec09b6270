package cn.zaldarix.app.activity.actmsg;

import android.app.Activity;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * The campaigns and messages screen; opening it marks the messages as read.
 */
public class ActAndMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted on every creation of this screen, whether or not any message was unread.
        EventBus.getDefault().post(new MessageEvents.MessageClearEvent());
    }
}
