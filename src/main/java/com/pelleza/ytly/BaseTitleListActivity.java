/*
 * Gives list screens the same title bar as BaseTitleActivity. Because it extends BaseListActivity,
 * each method calls BaseTitleActivity's static helpers instead of inheriting them.
 */
package com.pelleza.ytly;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 带标题栏的列表基类（刷新、加载），标题栏同 BaseTitleActivity
 */
public abstract class BaseTitleListActivity extends BaseListActivity {
    protected RelativeLayout rlContent;

    @Override
    public void setContentView(int layoutResID) {
        // As in BaseTitleActivity, the base title layout must be in place before initTitleView
        // looks up its views.
        super.setContentView(R.layout.activity_base_title);
        rlContent = BaseTitleActivity.initTitleView(this, layoutResID);
    }

    public void setTitleDate(String title, int leftIcon, int rightIcon) {
        BaseTitleActivity.setTitleDate(this, title, leftIcon, rightIcon, null);
    }

    public void setTitleDate(String title, int leftIcon, String rightText) {
        BaseTitleActivity.setTitleDate(this, title, leftIcon, 0, rightText);
    }

    @Override
    public void setTitleColor(int color) {
        findViewById(R.id.rlTitle).setBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        BaseTitleActivity.setTitleTextColor(this, color);
    }

    public void onRightClick(View view) {
    }
}
