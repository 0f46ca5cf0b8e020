/*
 * Drives a personal-centre screen. A header shows the logged-in user's avatar, name, VIP label and
 * follow and fans counts, above a grid of eight fixed shortcuts and buttons for settings,
 * messages, sharing and order lists. initViewDate needs the views bound in initView and the list
 * built in initDate, and ends by filling the header from the application's login user. Header and
 * order views all route through one onClick that branches on view id, while grid cells get their
 * own listeners from TypeAdapter. UserInfo events received between onStart and onStop redraw the
 * header. Unhiding the tab refreshes the unread message badge.
 */
package com.pelleza.ytly.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.AuthenticationActivity;
import com.pelleza.ytly.activity.CollectionTitleListActivity;
import com.pelleza.ytly.activity.CouponActivityTitle;
import com.pelleza.ytly.activity.FansListActivity;
import com.pelleza.ytly.activity.FollowListActivity;
import com.pelleza.ytly.activity.GiftCardActivity;
import com.pelleza.ytly.activity.IntegralMallActivityTitle;
import com.pelleza.ytly.activity.InvitationCodeActivity;
import com.pelleza.ytly.activity.MainActivity;
import com.pelleza.ytly.activity.MessageActivityTitle;
import com.pelleza.ytly.activity.MyMoneyActivity;
import com.pelleza.ytly.activity.MyReservationActivity;
import com.pelleza.ytly.activity.MySetupActivity;
import com.pelleza.ytly.activity.OrderActivity;
import com.pelleza.ytly.activity.PersonalInformationActivity;
import com.pelleza.ytly.activity.TransactionPwdActivity;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.receiver.JpushReceiver;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab4Fragment extends BaseFragmnet implements View.OnClickListener {

    /**
     * Fixed shortcut list built in initDate; each entry pairs an icon, a label and the activity
     * class that its grid cell opens.
     */
    List<FunctionType> listData;
    GridView gvType;
    ImageView ivTitleImage, ivUserHead;
    ImageView ivSetting, ivMessage, ivShare;
    TextView tvUserName, tvVip, tvFollow, tvFans,tvDot, tvSwitchUser;
    LinearLayout llOrderMore, llOrderPendingPay, llAlreadyPaid, llGoodsReceipt;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab4;
    }

    @Override
    public void initView(View view) {
        // Only binds fields. initViewDate attaches the adapter and listeners to these, so this
        // binding has to happen before it.
        gvType = view.findViewById(R.id.gvType);
        ivTitleImage = view.findViewById(R.id.ivTitleImage);
        ivUserHead = view.findViewById(R.id.ivUserHead);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvVip = view.findViewById(R.id.tvVip);
        tvFollow = view.findViewById(R.id.tvFollow);
        tvFans = view.findViewById(R.id.tvFans);
        tvSwitchUser = view.findViewById(R.id.tvSwitchUser);
        llOrderMore = (LinearLayout) view.findViewById(R.id.llOrderMore);
        llOrderPendingPay = (LinearLayout) view.findViewById(R.id.llOrderPendingPay);
        llAlreadyPaid = (LinearLayout) view.findViewById(R.id.llAlreadyPaid);
        llGoodsReceipt = (LinearLayout) view.findViewById(R.id.llGoodsReceipt);
        ivSetting = view.findViewById(R.id.ivSetting);
        ivMessage = view.findViewById(R.id.ivMessage);
        ivShare = view.findViewById(R.id.ivShare);
        tvDot=view.findViewById(R.id.tvDot);
    }

    @Override
    public void initDate() {

        // Eight entries in display order. The adapter reads this list directly, so adding an entry
        // here is enough to add a grid cell.
        listData = new ArrayList<>();
        listData.add(new FunctionType(R.mipmap.icon_me_jf, "积分商城", IntegralMallActivityTitle.class));
        listData.add(new FunctionType(R.mipmap.icon_me_yy_87, "我的预约", MyReservationActivity.class));
        listData.add(new FunctionType(R.mipmap.icon_me_qb, "我的钱包", MyMoneyActivity.class));
        listData.add(new FunctionType(R.mipmap.icon_me_yqm, "邀请码", InvitationCodeActivity.class));
        listData.add(new FunctionType(R.mipmap.icon_me_sc, "我的收藏", CollectionTitleListActivity.class));
        listData.add(new FunctionType(R.mipmap.icon_me_lpk, "礼品卡", GiftCardActivity.class));
        listData.add(new FunctionType(R.mipmap.icon_me_yhq, "优惠券", CouponActivityTitle.class));
        listData.add(new FunctionType(R.mipmap.icon_me_aqzx, "安全中心", TransactionPwdActivity.class));


    }

    @Override
    public void initViewDate(View view) {


        gvType.setAdapter(new TypeAdapter());

        // The default head image is drawn first with a circular crop; initUserView then replaces
        // it with the user's icon when one exists.
        CropCircleTransformation transformation = new CropCircleTransformation();
        Glide.with( getActivity() ).load( R.mipmap.icon_head).apply(RequestOptions.bitmapTransform(transformation)).into(ivUserHead);


        tvSwitchUser.setOnClickListener(this);
        llOrderMore.setOnClickListener(this);
        llOrderPendingPay.setOnClickListener(this);
        llAlreadyPaid.setOnClickListener(this);
        llGoodsReceipt.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivUserHead.setOnClickListener(this);
        tvFollow.setOnClickListener(this);
        tvFans.setOnClickListener(this);

        initUserView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so UserInfo events posted while the fragment is stopped
        // never reach getUser.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the unread badge each time the tab becomes visible: a count of 0 hides it,
        // while a count of 5 shows the dot with the text 5.
        if (!hidden){
            int msgNum = JpushReceiver.getMessageNum(getActivity());
            tvDot.setText(""+msgNum);
            tvDot.setVisibility(msgNum==0?View.GONE:View.VISIBLE);
        }
    }
    public void initUserView() {
        // Without a logged-in user the header keeps the default image and the texts it already
        // holds.
        if (mMainApplication.getLoginUser() == null)
            return;
        UserInfo loginUser = mMainApplication.getLoginUser();
        if (loginUser.iconUrl != null)
            GlideUtil.loadCircular( getActivity() , ivUserHead, loginUser.iconUrl);
        // A user name takes priority over the phone; when both are null, the name label is left as
        // it was.
        if (loginUser.userName == null) {
            if (loginUser.phone != null){
                // Masks the middle four digits of each run of eleven digits, so 12345678901
                // becomes 123****8901; text without such a run is shown unchanged.
                String phone = loginUser.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                tvUserName.setText(phone);
            }
        } else
            tvUserName.setText(loginUser.userName);
        tvFollow.setText("关注:"+loginUser.followNum);
        tvFans.setText("粉丝:"+loginUser.fansNum);
        // getVip may return null for a level, which is shown as empty text.
        String vip = UserInfo.getVip(loginUser.vipLevel);
        tvVip.setText(vip==null?"":vip);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSetting) {
            Intent intent = new Intent(getActivity(), MySetupActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.tvSwitchUser) {
            // A guest gets no reaction from this button.
            if (mMainApplication.getLoginUser() == null)
                return;
            // A value of 0 opens a confirmation dialog whose positive button leads to
            // AuthenticationActivity; any other value calls MainActivity.SwitchTab with index 3.
            if (mMainApplication.getLoginUser().authentication == 0) {
                MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("你还没有认证为主办方。");
                builder.setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is cancelled before the new activity starts, so it is already
                        // closed when the user comes back.
                        dialog.cancel();
                        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } else {
                MainActivity.SwitchTab(getActivity(), 3, true);
            }
        } else if (v.getId() == R.id.llOrderMore) {
            // The order rows all open OrderActivity: the more row with no extra argument, and the
            // pending, paid and receipt rows with 1, 2 and 3.
            OrderActivity.starAction(getActivity());
        } else if (v.getId() == R.id.ivMessage) {
            Intent intent = new Intent(getActivity(), MessageActivityTitle.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.ivShare) {
            new ShareDialog.Builder(getActivity()).create().show();
        } else if (v.getId() == R.id.ivUserHead) {
            Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.llOrderPendingPay) {
            OrderActivity.starAction(getActivity(), 1);
        } else if (v.getId() == R.id.llAlreadyPaid) {
            OrderActivity.starAction(getActivity(), 2);
        } else if (v.getId() == R.id.llGoodsReceipt) {
            OrderActivity.starAction(getActivity(), 3);
        } else if (v.getId() == R.id.tvFollow) {
            Intent intent = new Intent(getActivity(), FollowListActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.tvFans) {
            Intent intent = new Intent(getActivity(), FansListActivity.class);
            getActivity().startActivity(intent);
        }
    }

    //首页个人中心
    class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; each cell's data travels in its view tag
            // instead, so nothing should read items through the GridView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_tab1_function_type_view, null);
            }
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            TextView tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
            // Views are reused, so text, icon, tag and listener are all set again on every bind.
            tvTypeName.setText(listData.get(position).name);
            Glide.with(ivImage.getContext()).load(listData.get(position).resID).into(ivImage);
            view.setTag(listData.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host must be a BaseActivity or this cast throws ClassCastException; when
                    // showLoginDialog returns true, the tap stops here without opening anything.
                    if (((BaseActivity) getActivity()).showLoginDialog()) return;
                    FunctionType cat = (FunctionType) view.getTag();
                    // Starts the activity class stored in the tapped entry, using the base
                    // fragment's mContext.
                    Intent intent = new Intent(mContext, cat.c);
                    mContext.startActivity(intent);
                }
            });
            return view;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUser(UserInfo userInfo) {
        // Any UserInfo event redraws the header; the posted object itself is ignored and the data
        // is reread from the application.
        initUserView();
    }
}
