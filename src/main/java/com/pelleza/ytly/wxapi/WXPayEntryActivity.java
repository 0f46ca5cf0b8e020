/*
 * Receives WeChat payment results and forwards them inside the app as a broadcast. onCreate builds
 * the IWXAPI and hands it the launching intent, and onNewIntent does the same when the activity is
 * reused. Both route responses to onResp, which sends WeiXinPay_Action with a "code" extra and
 * then finishes the activity.
 */
package com.pelleza.ytly.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelleza.ytly.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    
    public final static  String WeiXinPay_Action = "com.pelleza.ytly.wxapi.WXPayEntryActivity.Action";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        
        //微信支付
        setContentView(R.layout.pay_result);
        
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the launching
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        System.out.print("onPayFinish, errCode = " + resp.errCode);
        
        Intent intent = new Intent(WeiXinPay_Action);
        // Limiting the broadcast to this package keeps it from reaching receivers in other apps.
        intent.setPackage(getPackageName());
        // Only pay responses forward their errCode; any other response type sends 0.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	
			intent.putExtra("code", resp.errCode);
		}else {
			intent.putExtra("code", 0);
		}
       
        sendBroadcast(intent);
        
        finish();
    }
    
    
    
}
