package common.lib.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // The message is fixed here. Call setMessage to change it later.
        setMessage(message);
    }
}
