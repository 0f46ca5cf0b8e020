/*
 * Empty title-bar screen: layout id 0 and no-op setup hooks, so it builds and loads nothing of its
 * own.
 */
package com.pelleza.ytly.activity;

import com.pelleza.ytly.BaseTitleActivity;

public class HelpActivity extends BaseTitleActivity {
    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewDate() {

    }

    @Override
    protected void initDate() {

    }
}
