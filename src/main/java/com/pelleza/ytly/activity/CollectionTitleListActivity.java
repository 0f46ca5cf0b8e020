/*
 * Favourites list screen built on a paged list base: it loads the user's collections ten at a time
 * and shows each one in a swipeable row. Tapping a row opens a detail screen chosen by collection
 * type, and clicking a row's slide action sends the type-specific cancel request and then removes
 * the item from the list. The inherited page counter is shared state: netData increments it before
 * each request, treats page 1 as a refresh that replaces the list, and steps it back on error.
 * mOnSlideListener remembers the last slid row so that only one row stays open.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.CollectionInfo;
import com.pelleza.ytly.model.CollectionPage;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.ResultData;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.SlideView;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CollectionTitleListActivity extends BaseTitleListActivity {

    List<CollectionInfo> listData;

    SlideView slideView;

    /**
     * The row's tag holds the CollectionInfo set in getView, which supplies the type and product
     * id for the cancel request.
     */
    SlideView.onSlideClick slideClick = new SlideView.onSlideClick() {
        @Override
        public void onClick(View view, View v) {
            CollectionInfo cInfo = (CollectionInfo) view.getTag();
            netcollection(cInfo.collectionType, cInfo.productId);
        }
    };
    SlideView.OnSlideListener mOnSlideListener = new SlideView.OnSlideListener() {
        @Override
        public void onSlide(View view, int status) {
            // a new item starts sliding: close the previously opened one
            if (slideView != null && status == 0)
                slideView.shrink();
            // The row that just slid is remembered so the next slide on another row can close it.
            slideView = (SlideView) view;
        }
    };

    @Override
    protected void initViewDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitleDate("我的收藏", R.mipmap.icon_back_white, 0);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView1;
        // A new row wraps the inflated item layout in a SlideView and attaches both listeners
        // once; a recycled row already has them.
        if (convertView == null) {
            slideView1 = new SlideView(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.item_activity_collection, null);
            slideView1.setOnSlideListener(mOnSlideListener);
            slideView1.setMonSlideClick(slideClick);
            slideView1.setContentView(contentView);
        } else {
            slideView1 = (SlideView) convertView;
        }
        // Recycled rows are closed on every bind so a row left open does not show up open on a
        // different item.
        slideView1.shrink();

        ImageView ivImage = (ImageView) slideView1.findViewById(R.id.ivImage);
        TextView tvName = (TextView) slideView1.findViewById(R.id.tvName);
        View rlContent = slideView1.findViewById(R.id.rlContent);

        CollectionInfo info = listData.get(position);

        tvName.setText(info.productName == null ? "" : info.productName);
        GlideUtil.loadCorners(this, ivImage, info.productPic, 5, RoundedCornersTransformation.CornerType.ALL);

        // Both tags are reset on each bind, so click handlers read this position's item and not
        // the one the recycled view showed before.
        slideView1.setTag(info);
        rlContent.setTag(info);

        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                CollectionInfo info = (CollectionInfo) v.getTag();
                // collectionType 1 to 5 picks the detail screen, and the product id goes with it
                // as the "id" extra.
                switch (info.collectionType) {
                    case 1:
                        intent.setClass(CollectionTitleListActivity.this, ActivityDetailsActivity.class);
                        break;
                    case 2:
                        intent.setClass(CollectionTitleListActivity.this, MatchDetailsActivity.class);
                        break;
                    case 3:
                        intent.setClass(CollectionTitleListActivity.this, TicketDetailsActivity.class);
                        break;
                    case 4:
                        intent.setClass(CollectionTitleListActivity.this, FoodDetailsActivity.class);
                        break;
                    case 5:
                        intent.setClass(CollectionTitleListActivity.this, HomestayDetailsActivity.class);
                        break;
                }
                intent.putExtra("id", info.productId);
                startActivity(intent);
            }
        });

        return slideView1;
    }

    @Override
    public void netData() {
        // The full-screen loading view appears only on the very first load, before any list
        // exists.
        if (page == 0 && listData == null)
            mErrorViewUtil.showLoadding();
        int pageSize = 10;
        // page goes up before the request, so the first call asks for page 1 and each later call
        // asks for the next page.
        HttpManage.request(HttpManage.createApi().myCollection(mMainApplication.getToken(), ++page, pageSize), this, false, new HttpManage.ResultListener<CollectionPage>() {
            @Override
            public void success(CollectionPage data) {
                if (listData == null)
                    listData = new ArrayList<>();
                TextView textView;
                // Page 1 means a refresh: the old items are cleared and the refresh header's text
                // view is used; later pages use the load-more footer's text.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    textView = (TextView) RefreshView.findViewById(R.id.ivText);
                } else {
                    textView = (TextView) LoadView.findViewById(R.id.ivText);
                }

                if (data != null && data.collections != null)
                    listData.addAll(data.collections);

                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();

                // An empty list after merging shows the error view, whatever page was asked for.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page == 1 || data == null || data.collections == null || data.collections.size() == 0) {
                    String string = page == 1 ? "刷新成功" : "没有更多数据";
                    lvData.onAnimCompleted();
                    textView.setText(string);
                } else {
                    lvData.onCompleted();
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0)
                    mErrorViewUtil.showError(message);
                // page steps back so the next attempt asks for the same page again; for example,
                // page 2 is raised to 3, the request fails, and page returns to 2.
                page--;
            }
        });
    }

    public void netcollection(int collectionType, String id) {
        Flowable<ResultData<FunctionType>> flowable = null;
        // Each collection type has its own cancel endpoint, and all of them take the token and the
        // product id.
        switch (collectionType) {
            //1-活动，2-赛事，3-游记，4-美食商家，5-民宿
            case 1:
                flowable = HttpManage.createApi().collectionActivity(mMainApplication.getToken(), id);
                break;
            case 2:
                flowable = HttpManage.createApi().collectionMatch(mMainApplication.getToken(), id);
                break;
            case 3:
                flowable = HttpManage.createApi().collectionNote(mMainApplication.getToken(), id);
                break;
            case 4:
                flowable = HttpManage.createApi().collectionFoodStore(mMainApplication.getToken(), id);
                break;
            case 5:
                flowable = HttpManage.createApi().collectionHomestay(mMainApplication.getToken(), id);
                break;
        }
        mLoadDialog = LoadDialog.showDialog(CollectionTitleListActivity.this, "正在请求");
        HttpManage.request(flowable, this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                showToast("取消收藏成功");
                mLoadDialog.cancel();

                // Only the first item with a matching productId is removed, and the type is not
                // compared; when nothing matches, remove(null) leaves the list unchanged.
                CollectionInfo removeCInfo = null;
                for (CollectionInfo cInfo : listData) {
                    if (cInfo.productId.equals(id)) {
                        removeCInfo = cInfo;
                        break;
                    }
                }
                listData.remove(removeCInfo);
                Adapter.notifyDataSetChanged();
            }

            @Override
            public void error(int code, String message) {
                mLoadDialog.cancel();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_collection_list;
    }

}
