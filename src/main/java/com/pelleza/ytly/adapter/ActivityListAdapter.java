/*
 * Shows each ActivityInfo from a caller-supplied list as a row with cover image, title,
 * destination, start time, price and star score, and opens the activity's detail screen when a row
 * is tapped. getView hands each position to initMatch, which reuses or inflates the row, binds the
 * fields and stores the ActivityInfo as the row's tag. One shared click listener reads that tag
 * back to know which activity to open.
 */
package com.pelleza.ytly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.ActivityDetailsActivity;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 活动列表adapter
 *
 */
public class ActivityListAdapter extends BaseAdapter {

    /**
     * A null list counts as empty, so getCount returns 0 and no row is built.
     */
    List<ActivityInfo> listActivityInfo;//活动列表
    Context mContext;

    /**
     * Only swaps the reference, so callers must call notifyDataSetChanged themselves to refresh
     * the list.
     */
    public void setListActivityInfo(List<ActivityInfo> listActivityInfo) {
        this.listActivityInfo = listActivityInfo;
    }

    public ActivityListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listActivityInfo == null ? 0 : listActivityInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initMatch(convertView, position);
    }

    /**
     * 加载活动条目
     */
    public View initMatch(View convertView, int position) {
        // There is a single view type, so any recycled row has the right layout and only needs
        // rebinding.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_activity_list, null);
        }
        final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

        // The date field is forced visible on every bind, whatever state a recycled row was left
        // in.
        tvDate.setVisibility(View.VISIBLE);

        ActivityInfo mActivityInfo = listActivityInfo.get(position);
        tvName.setText(mActivityInfo.activityTitle == null ? "" : mActivityInfo.activityTitle + "");
        tvAddress.setText(mActivityInfo.destination == null ? "" : mActivityInfo.destination + "");
        tvDate.setText(mActivityInfo.startTime == null ? "" : mActivityInfo.startTime + "");
        // A null field shows as an empty string, and the price gets a yuan prefix, for example
        // money "120" shows "￥120".
        tvPrice.setText(mActivityInfo.money == null ? "" : "￥" + mActivityInfo.money);

        LinearLayout llscore = (LinearLayout) convertView.findViewById(R.id.llscore);

        if (mActivityInfo != null) {
            try {
                // The score is parsed as a double and truncated, so "4.5" gives 4 stars. A null or
                // non-numeric value throws, and the empty catch leaves the star row as it was.
                int stars = (int) Double.parseDouble(mActivityInfo.evaluateStar);
                ScoreViewUtil.addStar(llscore, 5, stars);
            } catch (Exception e) {
            }
        }

        if (ivImage != null) {
            GlideUtil.loadCorners(mContext, ivImage, mActivityInfo.coverPic, 15, RoundedCornersTransformation.CornerType.ALL);
        }
        // The tag carries the item to the shared listener, and rebinding on every call keeps it
        // matched to the current position.
        convertView.setTag(mActivityInfo);
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }


    //活动点击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the ActivityInfo tag that initMatch sets on every row before it can be
            // clicked.
            ActivityInfo tag = (ActivityInfo) v.getTag();
            ActivityDetailsActivity.startAction(mContext, tag.activityId, tag);
        }
    };

}
