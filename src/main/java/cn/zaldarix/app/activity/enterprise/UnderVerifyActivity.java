package cn.zaldarix.app.activity.enterprise;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class UnderVerifyActivity extends Activity {
}
