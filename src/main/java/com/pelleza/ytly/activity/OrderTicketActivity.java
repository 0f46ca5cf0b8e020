/*
 * Shows an order's electronic tickets as pages the user can swipe through. The order id comes from
 * the launching intent, and initViewDate styles the title and then calls netTicket. On success,
 * the server's "noteList" becomes listData, and TicketAdapter builds one OrderTicketFragment for
 * each entry. Until a response with that key arrives, listData stays null and the pager shows no
 * pages.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.fragment.OrderTicketFragment;
import com.pelleza.ytly.model.ElectronicTicket;
import com.pelleza.ytly.net.HttpManage;

import java.util.List;
import java.util.Map;

public class OrderTicketActivity extends BaseTitleActivity {

    String orderId;

    ViewPager viewPager;

    List<ElectronicTicket> listData;
    TicketAdapter mTicketAdapter;

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        orderId = intent.getStringExtra("orderId");
    }

    @Override
    protected void initDate() {
        // This needs viewPager to have been bound in initView. The adapter starts with null
        // listData, so getCount reports 0 and no fragment is built until netTicket fills the list.
        viewPager.setAdapter(mTicketAdapter = new TicketAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void initViewDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitleDate("电子票", R.mipmap.icon_back_white,0);

        netTicket();
    }

    public void netTicket(){
        mLoadDialog = LoadDialog.showDialog(this,"正在获取电子票",null);
        HttpManage.request(HttpManage.createApi().electronicTicket(mMainApplication.getToken(),orderId), this, true, new HttpManage.ResultListener<Map<String,List<ElectronicTicket>> >() {
            @Override
            public void success(Map<String,List<ElectronicTicket>>  map) {
                if(map != null){
                    // If the map has no "noteList" entry, listData stays null, and getCount turns
                    // that into an empty pager instead of a crash.
                    listData = map.get("noteList");
                    mTicketAdapter.notifyDataSetChanged();
                }
                // The loading dialog is dismissed whether or not the map was null, so a null map
                // does not leave the screen blocked.
                mLoadDialog.cancel();
            }

            @Override
            public void error(int errorCode, String msg) {
                mLoadDialog.cancel();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_order_ticket;
    }

    class TicketAdapter extends FragmentPagerAdapter{

        public TicketAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            OrderTicketFragment mOrderTicketFragment = new OrderTicketFragment();
            // Each page gets a fresh fragment holding its ticket, the total count and a 1-based
            // index. With 3 tickets, position 0 becomes ticket 1 of 3 and position 2 becomes
            // ticket 3 of 3.
            mOrderTicketFragment.setElectronicTicket(listData.get(position));
            mOrderTicketFragment.setCount(listData.size());
            mOrderTicketFragment.setIndex(position + 1);
            return mOrderTicketFragment;
        }

        @Override
        public int getCount() {
            // This guard keeps the pager empty while the request is pending, or when the response
            // lacked "noteList".
            if(listData == null) return 0;
            return listData.size();
        }
    }
}
