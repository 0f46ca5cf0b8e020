/*
 * Shows a horizontal row of function entries, each an icon and a name, backed by the list given to
 * upData. Each bound item stores its FunctionType in its view tag, and one shared click listener
 * reads that tag to pick a destination: the entry's own activity class when set, otherwise
 * WebActivity with the entry's url and name. The context must be an Activity, because item width
 * comes from the screen width through it.
 */
package com.pelleza.ytly.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.WebActivity;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.util.DensityUtil;

import java.util.List;

public class HomeRecyclerViewUtil {

   Context mContext;

    RecyclerView mRecyclerView;
    List<FunctionType> listData;
    RecyclerAdapter mAdapter;

    /**
     * With listData still null, getItemCount returns 0, so nothing binds until upData is called.
     */
    public HomeRecyclerViewUtil(Context context,RecyclerView recyclerView){
        this.mRecyclerView = recyclerView;
        this.mContext = context;
        mAdapter = new RecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear only after another
     * notify.
     */
    public void upData(List<FunctionType> listData){
        this.listData = listData;
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }


    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout's root params are replaced by the ones
            // set in Holder.
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_fragment_tab1_function_type_view,null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder mHolder = (Holder) holder;
            // The click listener reads this tag, so it must be set on every bind because holders
            // are recycled across positions.
            mHolder.itemView.setTag(listData.get(position));
            mHolder.tvTypeName.setText(listData.get(position).name);
            Glide.with(mHolder.ivImage.getContext()).load(listData.get(position).resID).into(mHolder.ivImage);
        }

        @Override
        public int getItemCount() {
            return listData == null ? 0 : listData.size();
        }


        class Holder extends RecyclerView.ViewHolder{
            ImageView ivImage;
            TextView tvTypeName;
            public Holder(View itemView) {
                super(itemView);
                ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
                tvTypeName = (TextView) itemView.findViewById(R.id.tvTypeName);
                // Five items fit across the screen width
                int itemWidth = DensityUtil.getScreenWidth((Activity) mContext) / 5;
                itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                // All items share one listener, which tells them apart only by their tag.
                itemView.setOnClickListener(onClickListener);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FunctionType f = (FunctionType) v.getTag();
            // When c is non-null, that activity class is started directly with no extras.
            if(f.c!=null){
                Intent i = new Intent(mContext,f.c);
                mContext.startActivity(i);
            }else{

                // Otherwise the entry's url and name go to WebActivity as the "url" and "title"
                // extras.
                Intent i = new Intent(mContext,WebActivity.class);
                i.putExtra("url",f.url);
                i.putExtra("title",f.name);
                mContext.startActivity(i);
            }
        }
    };
}
