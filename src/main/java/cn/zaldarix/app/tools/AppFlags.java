/*
 * Reads the build variant's switches from boolean resources, so each variant changes behaviour
 * through its resource values rather than through code. isDebug instead reads the installed app's
 * debuggable flag.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.lixiangchuxing.R;

/**
 * The build variant's switches, set in res/values/bools.xml.
 */
public class AppFlags {

    public static boolean isDubai(Context context) {
        // Each call reads the resource again; nothing is cached.
        return context.getResources().getBoolean(R.bool.is_dubai);
    }

    public static boolean isChargingEdition(Context context) {
        return context.getResources().getBoolean(R.bool.is_charging_edition);
    }

    public static boolean showsChargingPile(Context context) {
        return context.getResources().getBoolean(R.bool.shows_charging_pile);
    }

    public static boolean usesWeChatAds(Context context) {
        return context.getResources().getBoolean(R.bool.uses_wechat_ads);
    }

    public static boolean isBookingClosed(Context context) {
        return context.getResources().getBoolean(R.bool.is_booking_closed);
    }

    public static boolean hasInAppAds(Context context) {
        return context.getResources().getBoolean(R.bool.has_in_app_ads);
    }

    /**
     * Reads its own resource, separate from has_in_app_ads; the two can differ per variant.
     */
    public static boolean hasInAppAdsAlt(Context context) {
        return context.getResources().getBoolean(R.bool.has_in_app_ads_alt);
    }

    public static boolean hasMimeAd(Context context) {
        return context.getResources().getBoolean(R.bool.has_mime_ad);
    }

    public static boolean isDebug() {
        // Goes through MyApplication's stored instance, so it works only after
        // MyApplication.onCreate has run. It is true for any build marked debuggable, whatever
        // that build's resource values are.
        return (MyApplication.getInstance().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
