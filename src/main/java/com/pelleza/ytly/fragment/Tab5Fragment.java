/*
 * Shows the logged-in sponsor's profile tab: the avatar, whether the account is verified and, for
 * verified users only, one card each for the latest activity, match and ticket. onStart subscribes
 * to EventBus and calls net_Spons. When that succeeds it saves the sponsor, then redraws through
 * initUserView. For a verified user, initUserView calls netSponsRelease, which stores the first
 * item of each returned list in a field and redraws that card. The three card methods hide a card
 * whenever there is no token or no stored item. Wallet and avatar clicks need a verified user;
 * otherwise a dialog offers to open verification.
 */
package com.pelleza.ytly.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.ActivityManageTitleListActivity;
import com.pelleza.ytly.activity.AuthenticationActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.MatchManageTitleListActivity;
import com.pelleza.ytly.activity.MessageActivityTitle;
import com.pelleza.ytly.activity.MyMoneyActivity;
import com.pelleza.ytly.activity.MySetupActivity;
import com.pelleza.ytly.activity.SponsInfoActivity;
import com.pelleza.ytly.activity.TicketManangeTitleListActivity;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.SponsInfo;
import com.pelleza.ytly.model.SponsRelease;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.receiver.JpushReceiver;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every clickable view here, picking the action by view id.
 */
public class Tab5Fragment extends BaseFragmnet implements View.OnClickListener {
    ImageView ivUserHead,ivMessage, ivShare, ivSetting;
    TextView tvAuthentication, tvSwitchUser;//认证，切换身份
    /**
     * Rows that open the management list screens for activities, matches and tickets.
     */
    View rlActivity, rlMatch, rlTicket;
    View llQb;//钱包
    /**
     * Each card holds its own ivImage, tvName, tvAddress, tvDate and tvPrice, so the card methods
     * look those ids up inside the card rather than in the whole layout.
     */
    View viewMatch, viewActivity, viewTicket;// 赛事，活动，票务
    LinearLayout llData;//发布状态信息
    /**
     * Unread-message badge, refreshed only when the fragment is shown again after being hidden.
     */
    TextView tvDot;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab5;
    }

    @Override
    public void initView(View view) {
        tvSwitchUser = (TextView) view.findViewById(R.id.tvSwitchUser);
        tvAuthentication = (TextView) view.findViewById(R.id.tvAuthentication);
        rlActivity = view.findViewById(R.id.rlActivity);
        rlMatch = view.findViewById(R.id.rlMatch);
        rlTicket = view.findViewById(R.id.rlTicket);
        llQb = view.findViewById(R.id.llQb);
        ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
        viewMatch = view.findViewById(R.id.viewMatch);
        viewActivity = view.findViewById(R.id.viewActivity);
        viewTicket = view.findViewById(R.id.viewTicket);
        llData = (LinearLayout) view.findViewById(R.id.llData);
        ivSetting = (ImageView) view.findViewById(R.id.ivSetting);
        ivMessage= (ImageView) view.findViewById(R.id.ivMessage);
        ivShare = (ImageView) view.findViewById(R.id.ivShare);
        tvDot= (TextView) view.findViewById(R.id.tvDot);
    }

    @Override
    public void initViewDate(View view) {
        tvSwitchUser.setOnClickListener(this);
        rlActivity.setOnClickListener(this);
        rlMatch.setOnClickListener(this);
        rlTicket.setOnClickListener(this);
        llQb.setOnClickListener(this);
        ivUserHead.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        // Draws at once from the login data already held by the application, before any network
        // refresh.
        initUserView();
        if(mMainApplication.getLoginUser()==null)
            return;
        mMainApplication.getLoginUser();
    }

    @Override
    public void initDate() {

    }

    /**
     * Hold the first item of the last non-empty list from netSponsRelease; each stays null until a
     * successful response has a non-empty list. A later empty list leaves the previous item in
     * place.
     */
    ActivityInfo activityInfo;
    Match match;
    Ticket ticket;

    public void initUserView() {
        SponsInfo sponsInfo = mMainApplication.getLoginSpons();
        UserInfo userInfo = mMainApplication.getLoginUser();
        // With no sponsor or no logo, GlideUtil is called with an empty path instead of skipping
        // the load.
        if (sponsInfo != null&&sponsInfo.sponsLogo!=null) {
            GlideUtil.loadCircular(mContext,ivUserHead,sponsInfo.sponsLogo);
        } else {
            GlideUtil.loadCircular(mContext,ivUserHead,"");
        }
        // Any nonzero authentication value counts as verified; a missing user takes the unverified
        // branch.
        if (userInfo != null && userInfo.authentication != 0) {
            tvAuthentication.setText("已认证");
            tvAuthentication.setTextColor(getResources().getColor(R.color.title_color));
            // Both branches set the icon, colour and listener each time, because the same TextView
            // is redrawn on every call and would keep the other state otherwise.
            tvAuthentication.setCompoundDrawables(null, null, null, null);
            tvAuthentication.setOnClickListener(null);
            //发布已认证
            llData.setVisibility(View.VISIBLE);
            // The request runs asynchronously, so the three calls below draw the cached items now
            // and hide any card still missing one.
            netSponsRelease();//获取赛事，活动，票务情况
            initMatchView();
            initActivityInfoView();
            initTicketInfoView();
        } else {
            tvAuthentication.setText("未认证");
            tvAuthentication.setTextColor(getResources().getColor(R.color.red));
            tvAuthentication.setOnClickListener(this);
            Drawable drawableZY = getResources().getDrawable(R.mipmap.icon_zy);
            // setCompoundDrawables draws with the drawable's own bounds, which are empty until set
            // here.
            drawableZY.setBounds(0, 0, drawableZY.getIntrinsicWidth(), drawableZY.getMinimumHeight());  //这一步必须要做,否则不会显示.
            tvAuthentication.setCompoundDrawables(drawableZY, null, null, null);
            llData.setVisibility(View.GONE);
            //发布未认证
        }

    }

    public void initMatchView() {
        // The card is hidden when the token is null or empty or no match is stored, e.g. on first
        // start before the list request returns.
        if(mMainApplication.getToken()==null||"".equals(mMainApplication.getToken())||match==null)
        {
            viewMatch.setVisibility(View.GONE);
            return;
        }
        viewMatch.setVisibility(View.VISIBLE);
        ImageView ivImage = (ImageView) viewMatch.findViewById(R.id.ivImage);
        TextView tvName = (TextView) viewMatch.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) viewMatch.findViewById(R.id.tvAddress);
        TextView tvDate = (TextView) viewMatch.findViewById(R.id.tvDate);
        TextView tvPrice = (TextView) viewMatch.findViewById(R.id.tvPrice);
        tvName.setText(match.matchTitle==null?"":match.matchTitle);
        tvAddress.setText(match.destination==null?"":match.destination);
        tvDate.setText(match.endTime==null?"":match.endTime);
        // The amount is joined to the ￥ sign as it is, with no formatting; e.g. money "12.5" shows
        // "￥12.5". A null value shows "￥0.00".
        tvPrice.setText(match.money==null?"￥0.00":"￥"+match.money);
        // Corner radius is 5dp, converted to pixels for the current screen density.
        GlideUtil.loadCorners(getActivity(), ivImage, match.coverPic, DensityUtil.dip2px(getActivity(), 5), RoundedCornersTransformation.CornerType.ALL);
    }

    public void initActivityInfoView() {
        if(mMainApplication.getToken()==null||"".equals(mMainApplication.getToken())||activityInfo==null)
        {
            viewActivity.setVisibility(View.GONE);
            return;
        }
        viewActivity.setVisibility(View.VISIBLE);
        ImageView ivImage = (ImageView) viewActivity.findViewById(R.id.ivImage);
        TextView tvName = (TextView) viewActivity.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) viewActivity.findViewById(R.id.tvAddress);
        TextView tvDate = (TextView) viewActivity.findViewById(R.id.tvDate);
        TextView tvPrice = (TextView) viewActivity.findViewById(R.id.tvPrice);
        tvName.setText(activityInfo.activityTitle==null?"":activityInfo.activityTitle);
        tvAddress.setText(activityInfo.destination==null?"":activityInfo.destination);
        // The activity card shows its start time, while the match card shows its end time.
        tvDate.setText(activityInfo.startTime==null?"":activityInfo.startTime);
        tvPrice.setText(activityInfo.money==null?"￥0.00":"￥"+activityInfo.money);
        GlideUtil.loadCorners(getActivity(), ivImage, activityInfo.coverPic, DensityUtil.dip2px(getActivity(), 5), RoundedCornersTransformation.CornerType.ALL);
    }

    public void initTicketInfoView() {
        if(mMainApplication.getToken()==null||"".equals(mMainApplication.getToken())||ticket==null)
        {
            viewTicket.setVisibility(View.GONE);
            return;
        }
        viewTicket.setVisibility(View.VISIBLE);
        ImageView ivImage = (ImageView) viewTicket.findViewById(R.id.ivImage);
        TextView tvName = (TextView) viewTicket.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) viewTicket.findViewById(R.id.tvAddress);
        TextView tvDate = (TextView) viewTicket.findViewById(R.id.tvDate);
        TextView tvPrice = (TextView) viewTicket.findViewById(R.id.tvPrice);
        tvName.setText(ticket.noteTitle==null?"":ticket.noteTitle);
        tvAddress.setText(ticket.destination==null?"":ticket.destination);
        // Unlike the other two cards, the ticket price is shown without the ￥ prefix and is empty
        // when null.
        tvPrice.setText(ticket.money==null?"":ticket.money);
        GlideUtil.loadCorners(getActivity(), ivImage, ticket.coverPic, DensityUtil.dip2px(getActivity(), 5), RoundedCornersTransformation.CornerType.ALL);
    }

    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means getUser only receives events
        // while the fragment is started.
        EventBus.getDefault().register(this);
        // The sponsor profile is fetched again each time the fragment starts.
        net_Spons();
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    //重新显示时刷新未读消息数
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
          // A count of 0 hides the badge; any other count is shown as plain digits.
          int num= JpushReceiver.getMessageNum(getActivity());
          tvDot.setText(num+"");
          tvDot.setVisibility(num==0?View.GONE:View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId()== R.id.tvSwitchUser) {
            //切换身份
            MainActivity.SwitchTab(getActivity(),3,false);
        } else if (v.getId()== R.id.rlActivity) {
            startActivity(new Intent(getActivity(),ActivityManageTitleListActivity.class));
        } else if (v.getId()== R.id.rlMatch) {
            startActivity(new Intent(getActivity(),MatchManageTitleListActivity.class));
        } else if (v.getId()== R.id.rlTicket) {
            startActivity(new Intent(getActivity(),TicketManangeTitleListActivity.class));
        } else if (v.getId()== R.id.tvAuthentication) {
            //去认证
            startActivity(new Intent(getActivity(),AuthenticationActivity.class));
        } else if (v.getId()== R.id.llQb) {
            //去看钱包
            if (mMainApplication.getLoginUser()==null)
                return;
            if (mMainApplication.getLoginUser().authentication==0) {
                showAuthenticationDialog();
                return;
            }
            Intent intent=new Intent(getActivity(),MyMoneyActivity.class);
            // Tells MyMoneyActivity to open in business mode.
            intent.putExtra("isBusiness",true);
            startActivity(intent);
        } else if (v.getId() == R.id.ivUserHead) {
            if (mMainApplication.getLoginUser()==null)
                return;
            // Same check as the wallet: an unverified user gets the dialog instead of the sponsor
            // info screen.
            if (mMainApplication.getLoginUser().authentication==0) {
                showAuthenticationDialog();
                return;
            }
            startActivity(new Intent(getActivity(),SponsInfoActivity.class));
        } else if (v.getId() == R.id.ivMessage) {
            //信息
            Intent intent = new Intent(getActivity(), MessageActivityTitle.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.ivShare) {
            //分享
            new ShareDialog.Builder(getActivity())
                    .create()
                    .show();
        } else if (v.getId() == R.id.ivSetting) {
            Intent intent = new Intent(getActivity(), MySetupActivity.class);
            getActivity().startActivity(intent);
        }

    }

    /**
     * Both buttons dismiss the dialog; only the positive one first opens AuthenticationActivity.
     */
    public void showAuthenticationDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("您还没有认证，是否前往认证?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Without a token this skips the request and only redraws the cards, which then all hide. A
     * null response or an error changes nothing, so the cards keep their earlier state.
     */
    public void netSponsRelease() {
        String token = mMainApplication.getToken();
        if(token==null||"".equals(token))
        {
            initMatchView();
            initActivityInfoView();
            initTicketInfoView();
            return;
        }
        HttpManage.request(HttpManage.createApi().sponsReleaseList(mMainApplication.getToken()), this, false, new HttpManage.ResultListener<SponsRelease>() {
            @Override
            public void success(SponsRelease sponsRelease) {
                if (sponsRelease == null)
                {
                    return;
                }
                // Each list is checked on its own, so a response can update some cards and leave
                // the others as they were.
                if(sponsRelease.activity!=null&&sponsRelease.activity.size()!=0)
                {
                    activityInfo=sponsRelease.activity.get(0);
                    initActivityInfoView();
                }
                if(sponsRelease.match!=null&&sponsRelease.match.size()!=0)
                {
                    match=sponsRelease.match.get(0);
                    initMatchView();
                }
                if(sponsRelease.note!=null&&sponsRelease.note.size()!=0)
                {
                    ticket=sponsRelease.note.get(0);
                    initTicketInfoView();
                }

            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    /**
     * Without a token no request is made, and the avatar and badge stay as initUserView last drew
     * them.
     */
    public void net_Spons() {
        String token = mMainApplication.getToken();
        if(token==null||"".equals(token))
        {
            return;
        }
        HttpManage.request(HttpManage.createApi().getSponsInfo(token), this, false, new HttpManage.ResultListener<SponsInfo>() {
            @Override
            public void success(SponsInfo sponsInfo) {
                Gson gson = new Gson();
                // The response is stored as JSON under the user preferences file and key, as well
                // as on the application object below.
                String json = gson.toJson(sponsInfo);
                //数据持久化
                SharedPreferencesUtil.saveData(getActivity(), "SharedPreferences_User", "SharedPreferences_LoginSponsJson", json);

                mMainApplication.setLoginSpons(sponsInfo);
                // For a verified user this redraw also calls netSponsRelease, so each successful
                // profile fetch also requests the release list again.
                initUserView();
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    /**
     * Runs on the main thread for any posted UserInfo. It ignores the payload and rereads the
     * login user from the application.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUser(UserInfo userInfo) {
        initUserView();
        initMatchView();
        initActivityInfoView();
        initTicketInfoView();
    }


}
