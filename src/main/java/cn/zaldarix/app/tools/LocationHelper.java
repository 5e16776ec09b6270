/*
 * A per-application singleton. Each locate call creates a fresh LocationClient, takes its first
 * result, stops it and passes the result on to the listener.
 */
package cn.zaldarix.app.tools;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Asks Baidu's location client for one fix per call.
 */
public class LocationHelper {

    public interface LocationListener {
        void onReceiveLocation(BDLocation location);

        void onLocationFailed();
    }

    private static LocationHelper instance;
    private final Context context;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        // one per application, so that a new application gets its own
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void locate(final LocationListener listener) {
        // Every call gets its own client, so calls that overlap do not share listeners or results.
        final LocationClient client = new LocationClient(context);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped at the first callback, so each locate call reports exactly
                // once.
                client.stop();
                // A null result counts as a failure; any other result is passed on as it is.
                if (location == null) {
                    listener.onLocationFailed();
                } else {
                    listener.onReceiveLocation(location);
                }
            }
        });
        client.start();
    }
}
