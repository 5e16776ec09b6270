package cn.zaldarix.app.activity.discount;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class DiscountActivity2 extends Activity {
}
