package cn.zaldarix.app.activity.order;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class VehicleControlActivity2 extends Activity {
}
