package cn.zaldarix.app.activity.bluetoothPresenter;

import android.content.Context;

import common.lib.util.PrefUtils;

/**
 * Holds the order whose car the key opens. The order is kept in preferences so that it outlives
 * the process.
 */
public class BluetoothPresenter {

    private static final String KEY_ORDER = "bluetooth_order_id";
    private static BluetoothPresenter instance;
    private final Context context;

    private BluetoothPresenter(Context context) {
        // Keeps only the application context, so the singleton holds no screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothPresenter getInstance(Context context) {
        // one per application, so that a new application gets its own
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BluetoothPresenter(context);
        }
        return instance;
    }

    public void bindOrder(String orderId) {
        PrefUtils.putString(context, KEY_ORDER, orderId);
    }

    public void unbindOrder() {
        // An empty id means no order. getCachedOrderId gives empty both after this and before any
        // bind.
        PrefUtils.putString(context, KEY_ORDER, "");
    }

    public String getCachedOrderId() {
        return PrefUtils.getString(context, KEY_ORDER, "");
    }
}
