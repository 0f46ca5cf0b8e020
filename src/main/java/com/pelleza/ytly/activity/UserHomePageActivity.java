/*
 * Shows another user's profile header (avatar, name, signature and a follow checkbox) above a
 * paged list of that user's entries fetched from the server. initIntent reads the user and follow
 * state from the launching Intent, and initViewDate styles the title and list, fills the header
 * and makes the first netData call. netData fetches ten entries per page into listData, which
 * getCount and getView read as the list adapter. page is incremented before each request and
 * decremented on failure, so a retry asks for the same page again. Tapping the checkbox sends the
 * current isAttention value to the focus API and flips it only after a successful response.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserHomePageActivity extends BaseTitleListActivity {//用户主页显示

    ImageView ivUserHead;//用户图标显示
    TextView tvUserName;//用户名称
    TextView tvAutograph;//个人签名
    CheckBox cbFollow;//关注状态
    /**
     * Comes from the "userinfo" extra and may be null, in which case the header views are left as
     * laid out.
     */
    UserInfo userInfo;
    /**
     * An explicit "userId" extra wins over the one inside userInfo.
     */
    String userId;
    /**
     * 0 means not followed and any other value means followed; netFollow toggles it between 0 and
     * 1 after each successful request.
     */
    int isAttention;//是否有关注
    /**
     * Stays null until the first successful response; getCount reports 0 rows while it is null.
     */
    List<Map<String, String>> listData;

    @Override
    protected void initView() {
        super.initView();
        ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvAutograph = (TextView) findViewById(R.id.tvAutograph);
        cbFollow = (CheckBox) findViewById(R.id.cbFollow);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        userInfo = (UserInfo) intent.getSerializableExtra("userinfo");
        userId = intent.getStringExtra("userId");
        // userInfo.userId is used only when the Intent carried no "userId" of its own.
        if (userInfo != null&&userId==null) userId = userInfo.userId;
        // When the extra is missing the default of 1 makes the checkbox start checked.
        isAttention = intent.getIntExtra("isAttention", 1);
    }

    @Override
    protected void initViewDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("用户详情",R.mipmap.icon_back_white,0);
        initUserView();
        int padding = DensityUtil.dip2px(this, 5);
        // With clipping off, rows scroll through the 5dp top and bottom padding instead of being
        // cut off at it.
        lvData.RefreshView.setClipToPadding(false);
        lvData.RefreshView.setPadding(0, padding, 0, padding);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.diving)));
        ((ListView) lvData.RefreshView).setDividerHeight(1);
        setLoad(true);setRefresh(true);
        // The checkbox mirrors isAttention; for example, 0 leaves it unchecked.
        cbFollow.setChecked(isAttention!=0);
        netData();
    }

    public void initUserView(){
        // Without a userInfo extra there is nothing to show, even when a userId was passed.
        if (userInfo == null) return;
        GlideUtil.loadCircular(this, ivUserHead, userInfo.icoUrl);
        tvUserName.setText(userInfo.userName==null?"":userInfo.userName);
        tvAutograph.setText(userInfo.underwrite==null?"":userInfo.underwrite);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_user_home_page;
    }

    /**
     * Only the follow checkbox is handled; clicks from any other view id fall through and do
     * nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.cbFollow://关注
                // The CheckBox has already toggled itself on tap, and netFollow sets it back from
                // isAttention once the request ends.
                netFollow(userId);
                break;

        }
    }

    @Override
    public int getCount() {
        if (listData==null)return 0;
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated without a parent.
        if (convertView==null){ convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_user_home_activity,null);}
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);//封面
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);//标题
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);//创建时间
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);//活动地点
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);//活动总金额

        // position stays within listData because getCount returns its size.
        Map<String,String> map = listData.get(position);
        GlideUtil.load(ivImage,map.get("coverPic"));
        tvName.setText(map.get("title")==null?"":map.get("title"));
        tvDate.setText(map.get("createTime")==null?"":map.get("createTime"));

        return convertView;
    }

    @Override
    public void netData() {
        // The full-screen loading view is used only for the very first load, when no rows exist
        // yet.
        if (page==0&&listData == null) mErrorViewUtil.showLoadding();
        // page is incremented before the request, so the first call asks for page 1 with 10 items
        // and the callbacks see the page that was requested.
        HttpManage.request(HttpManage.createApi().getUserReplace(userId,1,++page,10), this, false, new HttpManage.ResultListener<List<Map<String, String>>>() {

            @Override
            public void success(List<Map<String, String>> obj) {
                if (listData==null) listData = new ArrayList<>();
                TextView textView;
                // Page 1 means a first load or refresh, so old rows are dropped and the refresh
                // header's text is used; later pages report through the load footer's text.
                if (page==1){
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    textView = (TextView) RefreshView.findViewById(R.id.ivText);
                }else {
                    textView = (TextView) LoadView.findViewById(R.id.ivText);
                }
                if (obj != null) listData.addAll(obj);
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // Example: if page 3 returns 0 items while 20 rows are already shown, the middle
                // branch runs and shows "没有更多数据"; with no rows at all the error view is shown
                // instead.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page == 1 || obj == null || obj.size() == 0) {
                    String msg = "没有更多数据";
                    if (page == 1) msg = "刷新成功";
                    lvData.onAnimCompleted();
                    textView.setText(msg);
                } else {
                    lvData.onCompleted();
                }
            }

            @Override
            public void error(int errorNo, String strMsg) {
                lvData.onAnimCompleted();
                // Rows that are already loaded stay visible on failure; the error view is shown
                // only when there is nothing to display.
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(strMsg);
                }
                // This undoes the ++page in the request, so after a failed page 3, page is back to
                // 2 and the next call asks for page 3 again.
                page--;
            }
        });
    }

    //关注 和取消关注
    public void netFollow(String friendId){
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        // The current isAttention value is sent unchanged, and the server's reply decides the new
        // state.
        HttpManage.request(HttpManage.createApi().focus(mMainApplication.getToken(),isAttention,friendId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType obj) {
                // The message is picked before the toggle, so isAttention 0 (not followed) reports
                // a successful follow.
                showToast(isAttention==0?"关注成功":"取消关注成功");
                isAttention = isAttention==1?0:1;
                cbFollow.setChecked(isAttention!=0);
                mLoadDialog.cancel();
            }

            @Override
            public void error(int errorNo, String strMsg) {
                // On failure isAttention is unchanged, so this undoes the checkbox's own toggle
                // from the tap.
                cbFollow.setChecked(isAttention!=0);
                mLoadDialog.cancel();
            }
        });
    }

}
