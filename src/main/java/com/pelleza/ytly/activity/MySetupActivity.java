/*
 * Settings screen. It shows the current cache size and dispatches row clicks by view id: sign-in
 * info, address management, an about page, cache clearing and logout. Logout blanks the three
 * stored login entries and clears the token, user and sponsor held by the application object. It
 * then switches MainActivity to tab 0 and closes this screen.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.util.CacheUtil;
import com.pelleza.ytly.util.SharedPreferencesUtil;

/**
 * 设置
 */
public class MySetupActivity extends BaseTitleActivity {
    TextView text_cleanUp;
    @Override
    protected void initView() {
         // Label that shows the cache size; it is refreshed again after each clean-up.
         text_cleanUp = (TextView) findViewById(R.id.text_cleanUp);
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        setTitleDate("设置",0,0);
        // The size lookup can throw, and a failure only leaves the label unchanged.
        try {
            text_cleanUp.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onClick(View v){
        if(v.getId()==R.id.apply){
            startActivity(new Intent(this, SignInfoManageActivityTitle.class));
        } else if(v.getId()==R.id.my_add){
            startActivity(new Intent(this, AddressManageActivityTitle.class));
        }else if(v.getId()==R.id.help){
            //帮助暂无操作
        }else if(v.getId()==R.id.my_about_us){
            // The about page is opened in WebActivity, with the page address passed as the "url"
            // extra.
            Intent intent=new Intent(this, WebActivity.class);
            intent.putExtra("url","http://app.company.example/xieyi/aboutUs_word.html");
            startActivity(intent);
        }else if(v.getId()==R.id.rl_cleanUp){
            // Clears the cache, then reads the size again so the label shows what is left.
            CacheUtil.clearAllCache(this);
            showToast("清理完成");
            try {
                text_cleanUp.setText(CacheUtil.getTotalCacheSize(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(v.getId()==R.id.logout){
            // The three stored login entries are overwritten with empty strings.
            SharedPreferencesUtil.saveData(this, "SharedPreferences_User",  "SharedPreferences_LoginUserToken","");
            SharedPreferencesUtil.saveData(this, "SharedPreferences_User",  "SharedPreferences_LoginUserJson","");
            SharedPreferencesUtil.saveData(this, "SharedPreferences_User",  "SharedPreferences_LoginSponsJson","");
            MainActivity.SwitchTab(MySetupActivity.this,0);
            // The in-memory token, user and sponsor are set to null, which ends the session for
            // the rest of the app.
            mMainApplication.setToken(null);
            mMainApplication.setLoginUser(null);
            mMainApplication.setLoginSpons(null);
            finish();
        }
    }
    @Override
    protected int getLayoutID() {
        return R.layout.my_set_up;
    }
}
