package cn.zaldarix.app.activity.login;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class LoginActivity extends Activity {
}
