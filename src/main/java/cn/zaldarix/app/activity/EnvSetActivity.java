/*
 * Lets the user view and change the host that NetworkRequest reads from the "api_host" preference,
 * falling back to the api_host string resource.
 */
package cn.zaldarix.app.activity;

import android.view.View;
import android.widget.EditText;

import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.lixiangchuxing.R;
import common.lib.util.PrefUtils;
import common.lib.util.ToastUtils;

/**
 * Debug builds only: shows the server address and saves an edited one.
 */
public class EnvSetActivity extends BaseActivity {

    private EditText hostEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_env_set;
    }

    @Override
    protected void init() {
        hostEdit = (EditText) findView(R.id.et_api_host);
        // The field starts from the saved host if one exists, and otherwise from the built-in
        // default, which is the same choice NetworkRequest makes.
        hostEdit.setText(PrefUtils.getString(this, "api_host", getString(R.string.api_host)));
        findView(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // NetworkRequest reads this preference on every request, so the new host applies from
            // the next call on. The value is trimmed so that stray spaces do not end up in the
            // URL.
            PrefUtils.putString(this, "api_host", hostEdit.getText().toString().trim());
            ToastUtils.show(this, getString(R.string.saved));
            finish();
        }
    }
}
