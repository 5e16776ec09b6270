package cn.zaldarix.app.activity;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class ShareActivity extends Activity {
}
