package cn.zaldarix.app;

import android.app.Application;

public class MyApplication extends Application {

    /** The city chosen in the app; empty until the user picks one. */
    public static CityInfo cityInfo = new CityInfo();
    /** The server's order charge type, "0" until it answers. */
    public static String orderChargeType = "0";
    /**
     * Set in onCreate. AppFlags.isDebug reads it, so it is null until the application has been
     * created.
     */
    private static MyApplication instance;

    public static class CityInfo {
        public String cityId = "";
        public String cityName = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
