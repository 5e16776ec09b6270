package cn.zaldarix.app.activity.h5lanzhou;

import android.app.Activity;

/**
 * A screen that the home screen opens; its content lies outside this code.
 */
public class H5Activity extends Activity {
}
