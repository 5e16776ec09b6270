/*
 * A template for the app's screens. onCreate sets the subclass's layout, registers the screen with
 * AppActivityManager and then calls init. Clicks on views that use this activity as their listener
 * go to widgetClick.
 */
package cn.zaldarix.app.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * A screen with a layout: subclasses give the layout, set their views up in init() and handle
 * their clicks in widgetClick().
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so that findView calls in init find their views.
        setContentView(getLayoutId());
        // Registration comes before init, so a screen that finishes itself in init stays tracked
        // until onDestroy removes it.
        AppActivityManager.getInstance().addActivity(this);
        init();
    }

    @Override
    protected void onDestroy() {
        AppActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Subclasses set this activity as a view's listener, as EnvSetActivity does, and branch on
        // the view id.
        widgetClick(v);
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    protected void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    protected void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    public abstract void widgetClick(View v);
}
