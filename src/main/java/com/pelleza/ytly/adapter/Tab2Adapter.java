/*
 * Feeds a list view whose first row is a banner pager and whose second row is a fixed title
 * header; every later row shows two activity entries side by side. getCount and getItemViewType
 * map positions onto these three row kinds, and getView sends each kind to its own builder. Data
 * rows bind ActivityInfo objects to view tags so the shared onClick can open a details screen. The
 * banner pager helper is created with the first banner row and kept so setListBinner can push new
 * banners into it later.
 */
package com.pelleza.ytly.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.ActivityDetailsActivity;
import com.pelleza.ytly.activity.ActivityListActivity;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.HomeBinnerViewPagerUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class Tab2Adapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Banners for the pager row; read when the banner row is first inflated and replaced by
     * setListBinner.
     */
    List<Banner> listBinner;
    /**
     * Entries shown two per data row; null means only the banner and title rows exist.
     */
    List<ActivityInfo> listActivityInfo;
    Context mContext;
    /**
     * Pager helper of the most recently inflated banner row; null until that row is first built.
     */
    HomeBinnerViewPagerUtil mHomeBinnerViewPagerUtil;

    /**
     * Only stores the list; the adapter does not call notifyDataSetChanged itself, so the row
     * count stays stale until that is called.
     */
    public void setListActivityInfo(List<ActivityInfo> listActivityInfo) {
        this.listActivityInfo = listActivityInfo;
    }

    public Tab2Adapter(Context context, List<Banner> listBinner) {
        this.mContext = context;
        this.listBinner = listBinner;
    }

    @Override
    public int getCount() {
        // Two fixed rows plus one row per pair of entries, rounded up; for example 5 entries give
        // 2 + 2 + 1 = 5 rows, and an empty list gives 2.
        return listActivityInfo == null ? 2 : 2 + listActivityInfo.size() / 2 + (listActivityInfo.size() % 2 == 0 ? 0 : 1);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Banner is type 0, title type 1 and every data row type 2, matching the three declared types,
     * so a recycled view handed to getView comes from a row of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return position < 2 ? position : 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Position 2 onward maps to data row 0, so initData receives the pair index rather than
        // the list position.
        if (i == 0)//Binner
            return initBinner(view);
        else if (i == 1)//Title
            return initTitle(view);
        else //data
            return initData(view, i - 2);
    }


    public View initBinner(View item_Binner) {
        // Binding happens only on first inflation; a recycled banner view is returned unchanged
        // and keeps whatever banners its helper was last given.
        if (item_Binner == null) {
            item_Binner = LayoutInflater.from(mContext).inflate(R.layout.view_binner_viewpager, null);
            mHomeBinnerViewPagerUtil = new HomeBinnerViewPagerUtil(item_Binner);
            item_Binner.setTag(mHomeBinnerViewPagerUtil);
            mHomeBinnerViewPagerUtil.upData(listBinner);
        }
        return item_Binner;
    }

    public View initTitle(View item_Title) {
        if (item_Title == null)
            item_Title = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_tab2_tourism_title, null);
        ImageView ivMore = item_Title.findViewById(R.id.ivMore);
        // The listener is set on every call, replacing any earlier one, and opens the activity
        // list screen from the adapter's context.
        item_Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,ActivityListActivity.class);
                mContext.startActivity(intent);
            }
        });
        return item_Title;
    }

    public View initData(View item_Data, int i) {
        // Image sizes depend only on the screen, so they are set once per inflated view and kept
        // when the view is recycled.
        if (item_Data == null) {
            item_Data = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_tab2_tourism, null);

            int ImageDiv = DensityUtil.dip2px(mContext, 10);
            // Two images share the width left after three 10dp gaps, and the height is three
            // quarters of that width; with a 1080 px screen at density 3, (1080 - 90) / 2 = 495
            // and (495 / 4) * 3 = 369. The cast requires the context to be an Activity.
            int imageWidth = (DensityUtil.getScreenWidth((Activity) mContext) - (ImageDiv * 3)) / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (imageWidth / 4) * 3);

            ImageView ivImage1, ivImage2;
            ivImage1 = item_Data.findViewById(R.id.ivImage1);
            ivImage2 = item_Data.findViewById(R.id.ivImage2);
            ivImage1.setLayoutParams(params);
            ivImage2.setLayoutParams(params);
        }

        ActivityInfo info1 = listActivityInfo.get(i * 2);
        // For an odd-sized list, the last row has no second entry. For example, with size 5 and i
        // = 2, 5 >= 6 is false, so info2 is null.
        ActivityInfo info2 = listActivityInfo.size() >= (i + 1) * 2 ? listActivityInfo.get(i * 2 + 1) : null;

        ImageView ivImage1;
        TextView tvName1;
        TextView tvLeader1;
        TextView tvPlace1;
        TextView tvScore1;
        TextView tvPrice1;

        ImageView ivImage2;
        TextView tvName2;
        TextView tvLeader2;
        TextView tvPlace2;
        TextView tvScore2;
        TextView tvPrice2;
        View rlData1, rlData2, rlData2Layout;

        ivImage1 = item_Data.findViewById(R.id.ivImage1);
        tvName1 = item_Data.findViewById(R.id.tvName1);
        tvLeader1 = item_Data.findViewById(R.id.tvLeader1);
        tvPlace1 = item_Data.findViewById(R.id.tvPlace1);
        tvScore1 = item_Data.findViewById(R.id.tvScore1);
        tvPrice1 = item_Data.findViewById(R.id.tvPrice1);

        ivImage2 = item_Data.findViewById(R.id.ivImage2);
        tvName2 = item_Data.findViewById(R.id.tvName2);
        tvLeader2 = item_Data.findViewById(R.id.tvLeader2);
        tvPlace2 = item_Data.findViewById(R.id.tvPlace2);
        tvScore2 = item_Data.findViewById(R.id.tvScore2);
        tvPrice2 = item_Data.findViewById(R.id.tvPrice2);
        rlData1 = item_Data.findViewById(R.id.rlData1);
        rlData2 = item_Data.findViewById(R.id.rlData2);
        rlData2Layout = item_Data.findViewById(R.id.rlData2Layuot);

        tvName1.setText(info1.activityTitle == null ? "" : info1.activityTitle);
        String details = info1.detail;
        // Details longer than five characters are cut to the first five plus an ellipsis, so
        // "abcdefg" becomes "abcde..." before the suffix is added; null details leave the place
        // text empty.
        if(details!=null&&details.length()>5)
            details=details.substring(0,5)+"...";
        tvPlace1.setText(details == null ? "" : details+ "出发");
        // A missing rating is shown as 5.0.
        tvScore1.setText(info1.evaluateStar == null ? "5.0分" : info1.evaluateStar + "分");
        tvPrice1.setText(info1.money == null ? "" : "￥" + info1.money);
        GlideUtil.loadCorners(mContext, ivImage1, info1.coverPic, 5, RoundedCornersTransformation.CornerType.ALL);
        // The entry rides on the view's tag so the shared onClick can tell which entry was tapped.
        rlData1.setOnClickListener(this);
        rlData1.setTag(info1);

        // A recycled row may have had its second cell hidden, so visibility and background are
        // reset on both branches.
        rlData2.setVisibility(View.VISIBLE);
        if (info2 != null) {
            rlData2Layout.setBackgroundResource(R.drawable.shape_corner_frame_gray);
            tvName2.setText(info2.activityTitle == null ? "" : info2.activityTitle);
            details = info2.detail;
            if(details!=null&&details.length()>5)
                details=details.substring(0,5)+"...";
            tvPlace2.setText(details == null ? "" : details+ "出发");
            tvScore2.setText(info2.evaluateStar == null ? "5.0分" : info2.evaluateStar + "分");
            tvPrice2.setText(info2.money == null ? "" : "￥" + info2.money);
            GlideUtil.loadCorners(mContext, ivImage2, info2.coverPic, 5, RoundedCornersTransformation.CornerType.ALL);

            rlData2.setOnClickListener(this);
            rlData2.setTag(info2);
        } else {
            // With no second entry the cell is hidden and its listener removed, so a tap cannot
            // fire with a tag left from an earlier binding.
            rlData2Layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            rlData2.setVisibility(View.GONE);
            rlData2.setOnClickListener(null);
        }

        return item_Data;
    }

    @Override
    public void onClick(View view) {
        // The tag is the ActivityInfo set in initData; only the two data cells use this adapter as
        // their listener.
        ActivityInfo info = (ActivityInfo) view.getTag();
        ActivityDetailsActivity.startAction(mContext,info.activityId, info);
    }

    public void setListBinner(List<Banner> listBinner) {
        this.listBinner = listBinner;

        // If the banner row has not been built yet, initBinner picks up the new list when it
        // inflates that row.
        if (mHomeBinnerViewPagerUtil != null)
            mHomeBinnerViewPagerUtil.upData(listBinner);

    }
}
