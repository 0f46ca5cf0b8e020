/*
 * Puts a shared title bar above each screen's own layout. setContentView loads the base title
 * layout, makes the left icon finish the activity, and inflates the subclass layout into
 * rlContent. The static helpers do the work so that BaseTitleListActivity can reuse them.
 * setContentView must run before any title setter, because the setters look up views that exist
 * only in the base layout.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带标题栏的activity基类
 * 界面布局为 activity_base_title，子类的布局放在 rlContent 中
 */
public abstract class BaseTitleActivity extends BaseActivity {
    /**
     * Holds the subclass layout. It stays null until setContentView has run.
     */
    protected RelativeLayout rlContent;

    @Override
    public void setContentView(int layoutResID) {
        // The base layout must be set first, since initTitleView looks up ivLeft and rlContent in
        // it; layoutResID never reaches the superclass.
        super.setContentView(R.layout.activity_base_title);
        rlContent = initTitleView(this, layoutResID);
    }

    /**
     * 设置标题栏
     * @param title     标题
     * @param leftIcon  左侧图标，0 为默认返回图标
     * @param rightIcon 右侧图标，0 为不显示
     */
    public void setTitleDate(String title, int leftIcon, int rightIcon) {
        // Null text hides tvRight, so this overload shows at most the right icon.
        setTitleDate(this, title, leftIcon, rightIcon, null);
    }

    /**
     * @param rightText 右侧文字，为空不显示
     */
    public void setTitleDate(String title, int leftIcon, String rightText) {
        // rightIcon 0 hides ivRight, so this overload shows at most the right text.
        setTitleDate(this, title, leftIcon, 0, rightText);
    }

    /**
     * 标题栏背景颜色
     */
    @Override
    public void setTitleColor(int color) {
        findViewById(R.id.rlTitle).setBackgroundColor(color);
    }

    /**
     * 标题（和右侧文字）颜色
     */
    public void setTitleTextColor(int color) {
        setTitleTextColor(this, color);
    }

    /**
     * 标题栏右侧图标、文字的点击（布局中 android:onClick）
     */
    public void onRightClick(View view) {
    }

    /**
     * 标题栏共用方法（BaseTitleListActivity 也使用）
     */
    static RelativeLayout initTitleView(final Activity activity, int layoutResID) {
        activity.findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        RelativeLayout rlContent = (RelativeLayout) activity.findViewById(R.id.rlContent);
        // attachToRoot is true, so the inflated views go straight into rlContent and the returned
        // container already holds them.
        activity.getLayoutInflater().inflate(layoutResID, rlContent, true);
        return rlContent;
    }

    /**
     * Every call resets every element. For example, rightIcon 0 with rightText "Save" hides
     * ivRight and shows tvRight, while leftIcon 0 keeps the default back icon with its tint.
     */
    static void setTitleDate(Activity activity, String title, int leftIcon, int rightIcon, String rightText) {
        ((TextView) activity.findViewById(R.id.tvTitle)).setText(title);
        ImageView ivLeft = (ImageView) activity.findViewById(R.id.ivLeft);
        if (leftIcon != 0) {
            // 去掉默认返回图标的着色
            ImageViewCompat.setImageTintList(ivLeft, null);
            ivLeft.setImageResource(leftIcon);
        }
        ImageView ivRight = (ImageView) activity.findViewById(R.id.ivRight);
        ivRight.setVisibility(rightIcon == 0 ? View.GONE : View.VISIBLE);
        if (rightIcon != 0)
            ivRight.setImageResource(rightIcon);
        TextView tvRight = (TextView) activity.findViewById(R.id.tvRight);
        tvRight.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        tvRight.setText(rightText);
    }

    static void setTitleTextColor(Activity activity, int color) {
        ((TextView) activity.findViewById(R.id.tvTitle)).setTextColor(color);
        ((TextView) activity.findViewById(R.id.tvRight)).setTextColor(color);
    }
}
