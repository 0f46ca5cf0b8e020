/*
 * Lists matches under a banner carousel: position 0 is the carousel and each later position is one
 * Match row. Tapping a row opens the match details, and the row's button opens sign-up. getCount
 * adds one row for the banner, and getView sends position 0 to initBinner and the rest, shifted
 * down by one, to initMatch. Two view types keep recycled banner and match rows in separate pools.
 * The carousel helper is kept in a field so setListBinner can push new banners after it exists.
 */
package com.pelleza.ytly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.MatchDetailsActivity;
import com.pelleza.ytly.activity.MatchSignActivity;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.HomeBinnerViewPagerUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 赛事列表控制 
 */

public class MatchListAdapter extends BaseAdapter {

    /**
     * Only swapped by setListData, which does not notify; callers must refresh the list.
     */
    List<Match> listData;
    Context mContext;
    List<Banner> listBinner;

    public void setListData(List<Match> listData) {
        this.listData = listData;
    }

    public MatchListAdapter(Context context, List<Banner> banners) {
        this.mContext = context;
        this.listBinner = banners;
    }

    @Override
    public int getCount() {
        // With no data only the banner row exists; for example, 3 matches give 4 rows.
        return listData != null ? (listData.size() + 1) : 1;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        // No tag check is needed here, because ListView passes back only recycled views of the
        // same type from getItemViewType.
        if (position == 0) {

            return initBinner(convertView);

        } else {

            // position - 1 turns the list position into an index in listData, so position 1 is
            // match 0.
            return initMatch(convertView, position - 1);

        }

    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {

            return 0;

        } else {

            return 1;

        }

    }

    @Override
    public int getViewTypeCount() {

        return 2;

    }

    /**
     * banner轮播控制
     */
    HomeBinnerViewPagerUtil mHomeBinnerViewPagerUtil;

    /**
     * 加载banner轮播
     */

    public View initBinner(View convertView) {

        // The carousel is filled only on first inflation; later banner changes arrive through
        // setListBinner.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_binner_viewpager, null);

            mHomeBinnerViewPagerUtil = new HomeBinnerViewPagerUtil(convertView);

            convertView.setTag(mHomeBinnerViewPagerUtil);

            mHomeBinnerViewPagerUtil.upData(listBinner);

        }


        return convertView;

    }

    /**
     * 加载赛事列表控制
     */
    public View initMatch(View convertView, int position) {

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_match_list, null);

        }

        // Padding is 10dp converted to pixels. The first match row is padded on all sides, and
        // later rows get no top padding, so the gap between rows is only the previous row's 10dp
        // bottom padding.
        int padding = DensityUtil.dip2px(mContext, 10);

        if (position == 0) {
            convertView.setPadding(padding, padding, padding, padding);
        } else {
            convertView.setPadding(padding, 0, padding, padding);
        }

        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);

        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);

        Button btnDetals = (Button) convertView.findViewById(R.id.btnDetals);//我要报名

        LinearLayout llscore = (LinearLayout) convertView.findViewById(R.id.llscore);

        Match mMatch = listData.get(position);

        tvName.setText(mMatch.matchTitle == null ? "" : mMatch.matchTitle + "");

        tvAddress.setText(mMatch.destination == null ? "" : mMatch.destination + "");

        tvDate.setText(mMatch.startTime == null ? "" : mMatch.startTime + "");

        // stars defaults to 0. Integer.parseInt throws for null or decimal text, so "4" gives 4
        // stars but "4.5" gives 0.
        int stars = 0;
        try {
            stars = Integer.parseInt(mMatch.evaluateStar);
        } catch (Exception e) {
        }

        ScoreViewUtil.addStar(llscore, 5, stars);

        if (ivImage != null) {

            GlideUtil.loadCorners(mContext, ivImage, mMatch.coverPic, 15, RoundedCornersTransformation.CornerType.ALL);

        }

        // The shared listener finds the match through the tag set just below, which is refreshed
        // on every bind.
        convertView.setOnClickListener(onClickListener);


        convertView.setTag(mMatch);

        btnDetals.setOnClickListener(new OnMatchSignClickListener(mMatch));

        return convertView;

    }


    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            // Relies on the Match tag that initMatch sets on every row.
            Match tag = (Match) v.getTag();

            MatchDetailsActivity.startAction(mContext, tag.matchId, tag);

        }

    };

    /**
     * The stored list is used if the banner row is inflated later; an existing carousel receives
     * it at once.
     */
    public void setListBinner(List<Banner> listBinner) {

        this.listBinner = listBinner;

        if (mHomeBinnerViewPagerUtil != null) {

            mHomeBinnerViewPagerUtil.upData(listBinner);

        }

    }

    @Override

    public Object getItem(int position) {

        return null;

    }

    @Override

    public long getItemId(int position) {

        return 0;

    }

    /**
     * 赛事报名点击事件
     */
    class OnMatchSignClickListener implements View.OnClickListener {
        Match match;

        public OnMatchSignClickListener(Match match) {
            this.match = match;
        }

        @Override
        public void onClick(View view) {

            // A null match makes the click do nothing; otherwise sign-up opens with the match as
            // the "mMatch" extra.
            if (match != null) {

                Intent mIntent = new Intent(mContext, MatchSignActivity.class);

                mIntent.putExtra("mMatch", match);

                mContext.startActivity(mIntent);

            }

        }

    }

}
