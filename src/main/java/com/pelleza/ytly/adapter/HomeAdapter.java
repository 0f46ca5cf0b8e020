/*
 * Drives the home screen list: four fixed header rows (banner carousel, function-type grid, VIP
 * panel, match/tourism tab bar), then entries from either the Match list or the Ticket list,
 * chosen by isMatch. getCount adds 4 to the size of the active list. getItemViewType gives
 * positions 0–3 their own types and all later positions type 4, and getView passes position - 4 to
 * initMatch for those rows. Every returned row is tagged with its Integer view type, so a recycled
 * view is reused only for the same type. Tapping a tab (the adapter is the listener) flips
 * isMatch, refreshes the list and reports the mode through OnTypeChangeListener. The VIP panel's
 * content depends on whether MainApplication holds a non-empty token.
 */
package com.pelleza.ytly.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.MainApplication;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.MatchDetailsActivity;
import com.pelleza.ytly.activity.MatchSignActivity;
import com.pelleza.ytly.activity.SignInActivity;
import com.pelleza.ytly.activity.TicketDetailsActivity;
import com.pelleza.ytly.activity.VipPrivilegeActivity;
import com.pelleza.ytly.activity.YuanTuoVipActivity;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.HomeBinnerViewPagerUtil;
import com.pelleza.ytly.view.HomeRecyclerViewUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 首页adapter
 *
 */
public class HomeAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Banners for the carousel; initBinner hands them to the carousel helper when that row is
     * first inflated.
     */
    List<Banner> listBinner;//轮播实体
    /**
     * getCount treats a null match list as empty.
     */
    List<Match> listMatchInfo;//赛事信息
    List<FunctionType> listFunctionType;//功能类型列表
    /**
     * Used in place of listMatchInfo when isMatch is false; a null list counts as empty.
     */
    List<Ticket> listTicketInfo;//票信息
    /**
     * Must be an Activity, because the VIP panel calls getApplication on it and the click handlers
     * cast it to BaseActivity.
     */
    Activity mContext;
    /**
     * Starts true, so the match list is shown until the tourism tab is tapped.
     */
    boolean isMatch = true;

    /**
     * Does not notify; the caller must call notifyDataSetChanged for the new list to appear.
     */
    public void setListMatchInfo(List<Match> listMatchInfo) {
        this.listMatchInfo = listMatchInfo;
    }

    public void setListTicketInfo(List<Ticket> listTicketInfo) {
        this.listTicketInfo = listTicketInfo;
    }

    public HomeAdapter(Activity context, List<Banner> banners, List<FunctionType> functionTypes) {
        this.mContext = context;
        this.listBinner = banners;
        this.listFunctionType = functionTypes;
    }

    /**
     * Stays null until the banner row is first inflated, so setListBinner can only push banners to
     * the carousel after that.
     */
    HomeBinnerViewPagerUtil mHomeBinnerViewPagerUtil;

    /**
     * The stored list is used the next time the banner row is inflated; if the carousel already
     * exists, it also receives the list at once.
     */
    public void setListBinner(List<Banner> listBinner) {
        this.listBinner = listBinner;
        if (mHomeBinnerViewPagerUtil != null) {
            mHomeBinnerViewPagerUtil.upData(listBinner);
        }
    }

    /**
     * Receives the current isMatch value after each tab click.
     */
    public interface OnTypeChangeListener {
        public void onChange(boolean isMatch);
    }

    public void setOnTypeChangeListener(OnTypeChangeListener onTypeChangeListener) {
        this.mOnTypeChangeListener = onTypeChangeListener;
    }

    OnTypeChangeListener mOnTypeChangeListener;

    @Override
    public int getCount() {
        // For example, with isMatch true and 6 matches this gives 10 rows: four headers at
        // positions 0–3 and matches 0–5 at positions 4–9.
        return 4 + (isMatch ? (listMatchInfo == null ? 0 : listMatchInfo.size()) : (listTicketInfo == null ? 0 : listTicketInfo.size()));
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 7 maps to type 4, and positions 0–3 map to themselves.
        if (position > 3) {
            return 4;
        } else {
            return position;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the five types 0–4 that getItemViewType returns.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // -1 never equals a real type, so without a recycled view every branch below inflates a
        // fresh one. The cast relies on the Integer tag written at the end of getView, which
        // replaces any tag the build methods set.
        int type = -1;
        if (convertView != null) {
            type = (int) convertView.getTag();
        }
        View itemView;
        if (getItemViewType(position) == 0) {
            // Passing null when the recycled view holds a different type forces the builder to
            // inflate its own layout.
            itemView = initBinner(type != getItemViewType(position) ? null : convertView);
        } else if (getItemViewType(position) == 1) {
            itemView = initType(type != getItemViewType(position) ? null : convertView);
        } else if (getItemViewType(position) == 2) {
            itemView = initVipInfo(type != getItemViewType(position) ? null : convertView);
        } else if (getItemViewType(position) == 3) {
            itemView = initListType(type != getItemViewType(position) ? null : convertView);
        } else {
            // position - 4 turns the list position into an index in the active list, so position 4
            // is entry 0.
            itemView = initMatch(type != getItemViewType(position) ? null : convertView, position - 4);
        }
        // 记录条目类型,供复用时判断
        itemView.setTag(Integer.valueOf(getItemViewType(position)));
        return itemView;
    }

    /**
     * 加载banner轮播
     */
    public View initBinner(View convertView) {
        // The carousel is created and filled only on first inflation, and the helper is kept in a
        // field so setListBinner can update it later. A reused banner row is returned unchanged.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_binner_viewpager, null);
            mHomeBinnerViewPagerUtil = new HomeBinnerViewPagerUtil(convertView);
            convertView.setTag(mHomeBinnerViewPagerUtil);
            mHomeBinnerViewPagerUtil.upData(listBinner);
        }
        return convertView;
    }


    /**
     * 加载功能型列表
     */
    public View initType(View convertView) {
        // The function-type grid is filled only when inflated; listFunctionType is set only in the
        // constructor, so a reused row keeps its original data.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_tab1_function_type, null);
            RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.rvFun);
            HomeRecyclerViewUtil mHomeRecyclerViewUtil = new HomeRecyclerViewUtil(mContext, recyclerView);
            convertView.setTag(mHomeRecyclerViewUtil);
            mHomeRecyclerViewUtil.upData(listFunctionType);
        }
        return convertView;
    }

    /**
     * 加载vip详情
     */
    public View initVipInfo(View convertView) {
        // The VIP panel is rebound on every call because login state and member level can change
        // between binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_home_vip, null);
        }
        ImageView ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
        TextView tvVip = (TextView) convertView.findViewById(R.id.tvVip);
        TextView tvUp = (TextView) convertView.findViewById(R.id.tvUp);
        LinearLayout llSign = (LinearLayout) convertView.findViewById(R.id.llSign);
        Button btnDetals = (Button) convertView.findViewById(R.id.btnDetals);
        MainApplication mainApplication = (MainApplication) mContext.getApplication();
        // Logged in means the application token is non-null and non-empty.
        if (mainApplication.getToken() != null && !"".equals(mainApplication.getToken())) {
            llSign.setVisibility(View.VISIBLE);
            btnDetals.setText("查看详情");
            // The grade label shows only when a logged-in user exists and getVipGrade returns a
            // non-null entry for its vipLevel. Otherwise the label and icon turn INVISIBLE, which
            // keeps their space.
            if (mainApplication.getLoginUser() != null && UserInfo.getVipGrade().get(mainApplication.getLoginUser().vipLevel) != null) {
                tvVip.setVisibility(View.VISIBLE);
                ivVip.setVisibility(View.VISIBLE);
                tvVip.setText(UserInfo.getVipGrade().get(mainApplication.getLoginUser().vipLevel));
            } else {
                tvVip.setVisibility(View.INVISIBLE);
                ivVip.setVisibility(View.INVISIBLE);
            }
            if (mainApplication.getLoginUser() != null) {
                int toBeUpgraded = mainApplication.getLoginUser().toBeUpgraded;
                // Level 3 always gets the keep-your-level message. A toBeUpgraded of 0 or -1
                // clears the text, and any other value is shown as the remaining count, for
                // example 2 gives text ending in "2次".
                if (mainApplication.getLoginUser().vipLevel == 3) {
                    tvUp.setText("请持续热爱旅行,保持会员等级");
                } else if (toBeUpgraded == 0 || toBeUpgraded == -1) {
                    tvUp.setText("");
                } else {
                    tvUp.setText("距离下次升级还需消费" + toBeUpgraded + "次");
                }
            }
        } else {
            // When logged out, promotional texts are shown, and the icon and sign-in entry are
            // removed from layout with GONE.
            tvVip.setText("快来加入远拓俱乐部远拓俱乐部,我们为您的惠顾备下了好礼");
            tvUp.setText("升级条件：消费次数（购买装备和消费旅游产品");
            btnDetals.setText("了解更多");
            ivVip.setVisibility(View.GONE);
            llSign.setVisibility(View.GONE);
        }
        // Listeners are reattached on every bind. A true result from showLoginDialog stops the
        // click before SignInActivity opens.
        llSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity baseActivity = (BaseActivity) mContext;
                if (baseActivity.showLoginDialog()) {
                    return;
                }
                Intent mIntent = new Intent(mContext, SignInActivity.class);
                mContext.startActivity(mIntent);
            }
        });
        btnDetals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is checked again at click time, so the target screen follows the login
                // state when tapped, not when bound.
                if (mainApplication.getToken() != null && !"".equals(mainApplication.getToken())) {
                    Intent mIntent = new Intent(mContext, YuanTuoVipActivity.class);
                    mContext.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(mContext, VipPrivilegeActivity.class);
                    mContext.startActivity(mIntent);
                }
            }
        });
        return convertView;
    }

    /**
     * 加载按钮条目
     */
    public View initListType(View convertView) {
        // Both tabs are first reset to the unselected color with their indicators hidden, then
        // only the active one is highlighted. This clears whatever state a reused view was left
        // in.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_tab1_list_type, null);
        }
        RelativeLayout rlMatch = (RelativeLayout) convertView.findViewById(R.id.rlMatch);//赛事
        TextView tvMatch = (TextView) convertView.findViewById(R.id.tvMatch);
        View viewMatch = convertView.findViewById(R.id.viewMatch);
        RelativeLayout rlTourism = (RelativeLayout) convertView.findViewById(R.id.rlTourism);//旅游
        View viewTourism = convertView.findViewById(R.id.viewTourism);
        TextView tvTourism = (TextView) convertView.findViewById(R.id.tvTourism);
        viewTourism.setVisibility(View.GONE);
        viewMatch.setVisibility(View.GONE);
        tvMatch.setTextColor(mContext.getResources().getColor(R.color.textcolor1));
        tvTourism.setTextColor(mContext.getResources().getColor(R.color.textcolor1));
        if (isMatch) {
            viewMatch.setVisibility(View.VISIBLE);
            tvMatch.setTextColor(mContext.getResources().getColor(R.color.title_color));
        } else {
            viewTourism.setVisibility(View.VISIBLE);
            tvTourism.setTextColor(mContext.getResources().getColor(R.color.title_color));
        }
        // Both tabs share the adapter's own onClick, which tells them apart by view id.
        rlTourism.setOnClickListener(this);
        rlMatch.setOnClickListener(this);
        return convertView;
    }

    /**
     * 加载赛事
     */
    public View initMatch(View convertView, int position) {
        // position is already an index in the active list. Match and ticket entries share one
        // layout, so each branch sets btnDetals and tvPrice visibility itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_home_match, null);
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
        Button btnDetals = (Button) convertView.findViewById(R.id.btnDetals);//我要报名
        if (isMatch) {
            Match mMatch = listMatchInfo.get(position);
            tvName.setText(mMatch.matchTitle == null ? "" : mMatch.matchTitle + "");
            tvAddress.setText(mMatch.destination == null ? "" : mMatch.destination + "");
            tvDate.setText(mMatch.startTime == null ? "" : mMatch.startTime + "");

            if (ivImage != null) {
                GlideUtil.loadCorners(mContext, ivImage, mMatch.coverPic, 15, RoundedCornersTransformation.CornerType.ALL);
            }

            btnDetals.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.GONE);
            // These tags are replaced by the Integer type tag in getView, so clicks rely on the
            // listener objects below that hold the item.
            convertView.setTag(mMatch);
            btnDetals.setTag(mMatch);
            convertView.setOnClickListener(new OnMatchClickListener(mMatch));
            btnDetals.setOnClickListener(new OnMatchSignClickListener(mMatch));
        } else {
            Ticket mTicket = listTicketInfo.get(position);
            tvName.setText(mTicket.noteTitle == null ? "" : mTicket.noteTitle + "");
            tvAddress.setText(mTicket.destination == null ? "" : mTicket.destination + "");
            // Tickets show their score in the date field with a "分" suffix ("0分" when null). The
            // price reads, for example, "￥99起" for money "99", or "￥0.00起" when null.
            tvDate.setText((mTicket.evaluateStar == null ? "0" : mTicket.evaluateStar + "") + "分");
            tvPrice.setText((mTicket.money == null ? "￥0.00" : "￥" + mTicket.money) + "起");

            if (ivImage != null) {
                GlideUtil.loadCorners(mContext, ivImage, mTicket.coverPic, 15, RoundedCornersTransformation.CornerType.ALL);
            }

            // One listener serves both the row and the hidden button, so a tap on either opens the
            // same ticket.
            OnTicketClickListener mOnTicketClickListener = new OnTicketClickListener(mTicket);
            btnDetals.setVisibility(View.GONE);
            tvPrice.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(mOnTicketClickListener);
            btnDetals.setOnClickListener(mOnTicketClickListener);
        }

        return convertView;
    }

    /**
     * 赛事点击事件
     */
    class OnMatchClickListener implements View.OnClickListener {
        /**
         * The match is captured when the row is bound, so the click does not depend on view tags;
         * a null match makes the click do nothing.
         */
        Match match;

        public OnMatchClickListener(Match match) {
            this.match = match;
        }

        @Override

        public void onClick(View view) {

            if (match != null) {

                // Opens the details screen with both the match id and the whole match object.
                MatchDetailsActivity.startAction(mContext, match.matchId, match);
            }

        }

    }

    /**
     * 赛事报名点击事件
     */
    class OnMatchSignClickListener implements View.OnClickListener {
        /**
         * The sign-up click first checks login through the host BaseActivity, then passes the
         * match as the "mMatch" extra.
         */
        Match match;

        public OnMatchSignClickListener(Match match) {
            this.match = match;
        }

        @Override
        public void onClick(View view) {

            if (match != null) {

                BaseActivity baseActivity = (BaseActivity) mContext;
                if (baseActivity.showLoginDialog()) {
                    return;
                }

                Intent mIntent = new Intent(mContext, MatchSignActivity.class);

                // This goes through putExtra's Serializable or Parcelable overload, so Match must
                // implement one of them.
                mIntent.putExtra("mMatch", match);

                mContext.startActivity(mIntent);

            }

        }

    }

    /**
     * 票点击事件
     */
    class OnTicketClickListener implements View.OnClickListener {

        /**
         * A null ticket makes the click do nothing; otherwise the details screen opens keyed by
         * noteId.
         */
        Ticket ticket;

        public OnTicketClickListener(Ticket ticket) {
            this.ticket = ticket;
        }

        @Override
        public void onClick(View view) {

            if (ticket != null) {

                TicketDetailsActivity.startAction(mContext, ticket.noteId, ticket);

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlMatch) {
            isMatch = true;
            notifyDataSetChanged();
        } else if (view.getId() == R.id.rlTourism) {
            isMatch = false;
            notifyDataSetChanged();
        }
        if (mOnTypeChangeListener != null) {
            mOnTypeChangeListener.onChange(isMatch);
        }
    }
}
