/*
 * Shows a paged list of equipment stores for the current city, fetched from the server ten at a
 * time. Each load-more appends a page, and pull-to-refresh resets the list. netData drives the
 * shared page counter: it bumps page before each request. A success on page 1 replaces listData,
 * later pages append, and an error rolls page back. Tapping a row opens
 * EquipmentStoreDetailsActivity with that store. A LocatedCity event whose id differs from
 * cityCode rereads the city from the application and reloads from the first page.
 */
package com.pelleza.ytly.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.EquipmentStoreDetailsActivity;
import com.pelleza.ytly.model.EquipmentStoreInfo;
import com.pelleza.ytly.model.LocatedCity;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab3Fragment extends BaseListFragment {

    /**
     * Stays null until the first successful response. getCount treats null as zero rows, and
     * netData uses it to decide whether to show the full-screen loading view.
     */
    List<EquipmentStoreInfo> listData;
    String city;
    /**
     * Only compared against LocatedCity.Id in location to decide whether a reload is needed; the
     * request itself sends just the city name.
     */
    int cityCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and removal in onDestroy span the whole fragment life, so location can
        // be called while no activity is attached; location checks getActivity for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViewDate(View view) {
        cityCode =mMainApplication.getCityCode();
        city =mMainApplication.getCity();
        // A null city falls back to a fixed default name, so the request always carries a city
        // value.
        city=city==null?"全国":city;
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        if (listData==null)
            return 0;
        return listData.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return initExpandList(view,position);
    }
    private View initExpandList(View view, int position) {
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_tab3, null);
        }
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvName= (TextView) view.findViewById(R.id.tvName);
        TextView tvAddress= (TextView) view.findViewById(R.id.tvAddress);
        TextView tvInfo= (TextView) view.findViewById(R.id.tvInfo);
        EquipmentStoreInfo info=listData.get(position);
        tvName.setText(info.name==null?"":info.name);
        tvInfo.setText(info.introduction==null?"":info.introduction);
        tvAddress.setText(info.address==null?"":info.address);
        if (ivImage != null) {
            GlideUtil.loadCorners( getActivity() , ivImage, info.iconUrl,15, RoundedCornersTransformation.CornerType.ALL);
        }
        // The row's item is kept as the tag so the listener reads whichever item the recycled view
        // currently shows, not one captured at an earlier bind.
        view.setTag(info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentStoreInfo equipmentStoreInfo = (EquipmentStoreInfo) v.getTag();
                Intent intent = new Intent(getActivity(), EquipmentStoreDetailsActivity.class);
                intent.putExtra("id", equipmentStoreInfo.equipmentStoreId);
                intent.putExtra("equipmentStoreInfo", equipmentStoreInfo);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void netData() {
        // The full-screen loading view appears only on the very first load; refreshes and
        // load-more keep the existing rows visible.
        if (page == 0&&listData==null) {
            mErrorViewUtil.showLoadding();
        }
        // page is incremented before the call, so the first request asks for page 1 with 10 items;
        // after page 3 succeeds, a load-more asks for page 4.
        HttpManage.request( HttpManage.createApi().equipmentStoreList(city,null, ++page, 10), this,false,new HttpManage.ResultListener< Map<String, List<EquipmentStoreInfo>> >() {
            @Override
            public void success(Map<String, List<EquipmentStoreInfo>> result) {
                TextView tvHint=null;
                if(listData==null)
                    listData=new ArrayList<>();
                // Page 1 means a first load or a refresh, so the old rows are dropped and the
                // refresh header's hint label is used; later pages use the load-more footer's
                // label.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    tvHint= (TextView) RefreshView.findViewById(R.id.ivText);
                }else {
                    tvHint= (TextView) LoadView.findViewById(R.id.ivText);
                }
                // A response without a storeList entry adds nothing but still runs the success
                // path below.
                if(result.get("storeList")!=null) listData.addAll(result.get("storeList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                //回调为成功,没有数据
                if(listData.size()==0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else {
                    //有数据,刷新完成提示,并暂无更多数据,
                    //加载更多完成提示没有更多了,并关闭动画回到初始状态
                    if (page == 1 || result.get("storeList") == null||result.get("storeList").size()==0) {
                        String text=page==1?"刷新成功":"没有更多数据";
                        lvData.onAnimCompleted();
                        tvHint.setText(text);
                    }else {
                        lvData.onCompleted();
                    }
                }
            }
            //错误如果已有数据,不影响数据,出现刷新错误和加载错误提示
            @Override
            public void error(int error ,String errorMessage  ) {
                lvData.onAnimCompleted();
                //如果已有数据,就提示刷新和加载的错误,没数据就覆盖提示
                if(listData==null||listData.size()==0)
                    mErrorViewUtil.showError(errorMessage);
                else {
                    if (page == 1){
                        ((TextView)RefreshView.findViewById(R.id.ivText)).setText("刷新失败");
                        lvData.onAnimCompleted();
                    }
                    else{
                        ((TextView)LoadView.findViewById(R.id.ivText)).setText("加载失败");
                        lvData.onAnimCompleted();
                    }
                }
                // Undoes the increment made before the request, so a retry asks for the same page
                // again; a failed load of page 4 leaves page at 3.
                page--;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    //定位到城市
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void location(LocatedCity locatedCity) {
        if (getActivity() == null||locatedCity==null)
            return;
        // Reloads from page 1 only when the city id differs from the current one. The city
        // name is taken from the application, not from the event.
        if(("" + locatedCity.Id).equals("" + cityCode))
            return;
        // Resetting to 0 makes netData request page 1, which clears the current rows once it
        // succeeds.
        page = 0;
        cityCode = mMainApplication.getCityCode();
        city =mMainApplication.getCity();
        city=city==null?"全国":city;
        netData();
    }

}
