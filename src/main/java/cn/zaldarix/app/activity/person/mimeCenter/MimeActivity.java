package cn.zaldarix.app.activity.person.mimeCenter;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class MimeActivity extends Activity {
}
