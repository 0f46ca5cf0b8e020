/*
 * Lists entries in a plain ListView with 5 dp vertical padding and 5 dp background-coloured
 * dividers; tapping any row opens OrderProcessingActivity. The inner adapter reports ten rows and
 * inflates each one from the match-manage item layout. For each row it looks up the head image,
 * user data block, name, note and status views.
 */
package com.pelleza.ytly.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.OrderProcessingActivity;
import com.pelleza.ytly.util.DensityUtil;

public class MatchManageFragment extends BaseFragmnet {
    ListView lvDate;
    Adapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initView(View view) {
        lvDate = (ListView) view.findViewById(R.id.lvData);
    }

    @Override
    public void initViewDate(View view) {
        mAdapter = new Adapter();
        // The same dp-converted value sets both the padding and the divider height, so the gap
        // above the first row matches the gaps between rows.
        int padding = DensityUtil.dip2px(getActivity(), 5);
        lvDate.setPadding(0, padding, 0, padding);
        // With clipping off, rows scroll through the padding area instead of leaving it as blank
        // space.
        lvDate.setClipToPadding(false);
        lvDate.setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        lvDate.setDividerHeight(padding);
        lvDate.setAdapter(mAdapter);
        lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderProcessingActivity.class);//处理数据界面
                startActivity(intent);
            }
        });
    }

    /**
     * An inner class, so it can use the enclosing fragment's getActivity() to get the inflater.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 10;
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
            // Reuses a recycled row when the list supplies one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_match_manage, null);
            }
            ImageView ivHead = (ImageView) convertView.findViewById(R.id.ivHead);//用户icon
            LinearLayout llUserData = (LinearLayout) convertView.findViewById(R.id.llUserData);//包含用户名字笔记  审核状态 的布局
            TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);//姓名
            TextView tvAutograph = (TextView) convertView.findViewById(R.id.tvAutograph);//备注
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);//审核状态   审核中未通过已通过

            return convertView;
        }
    }
}
