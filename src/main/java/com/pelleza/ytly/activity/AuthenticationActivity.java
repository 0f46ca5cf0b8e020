/*
 * Menu for choosing a verification type: rlEnterprise opens the enterprise screen and rlMy opens
 * the personal one, while any other view does nothing.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;

public class AuthenticationActivity extends BaseTitleActivity {

	@Override
	protected void initView() {
		// White title text on the title_color bar, with a white back icon and no right button.
		setTitleTextColor(Color.WHITE);
		setTitleColor(getResources().getColor(R.color.title_color));
		setTitleDate("认证", R.mipmap.icon_back_white, 0);
	}

	@Override
	protected void initViewDate() {
		
	}

	@Override
	protected void initDate() {
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_authentication_type;
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.rlEnterprise) {
			startActivity(new Intent(this, AuthenticationEnterpriseActivity.class));
		}else if (v.getId() == R.id.rlMy) {
			startActivity(new Intent(this, AuthenticationMyActivity.class));
		}
	}
}
