package cn.zaldarix.app.activity.divid;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class DividTimeRentalActivity2 extends Activity {
}
