package com.jalbedor.login.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.jalbedor.login.ui.utils.RequestPermissionUtil;

/**
 * Base of the library's screens: sets getLayoutId() as the content view, then runs
 * initViews, initData and initListener in that order.
 */
public abstract class BaseActivity extends Activity {

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses read the status bar height in getLayoutId / initViews.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            UiSize.SCREEN_TOP = getResources().getDimensionPixelSize(resourceId);
        }
        // The content view is set before initViews, so findViewById there finds the layout's
        // views. initData runs on built views, and listeners are attached last.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers the listener that RequestPermissionUtil keeps for this request.
        RequestPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
