package cn.zaldarix.app.activity.balance;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class BalanceActivity extends Activity {
}
