/*
 * Builds a row of text tabs inside a horizontal scroll view and keeps it in step with a ViewPager.
 * Tapping a tab switches the pager page, and pager scrolling moves and stretches an indicator view
 * under the tabs while scrolling the row. The tab view passed in must contain the llMore, llType,
 * viewType and hscType children that init looks up once. setFill and the OnSetTextListener must be
 * set before setTabList, because both are read only while the tabs are built.
 */
package com.pelleza.ytly.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTabUtil<T> {
	/**
	 * 类型列表的容器
	 */
	LinearLayout llType;
	HorizontalScrollView hscType;
	/**
	 * 更多按钮的容器
	 */
	LinearLayout llMore;
	/**
	 * 指明现在选着的是哪一个的view
	 */
	View viewType;
	/**
	 * 类型的view的集合
	 */
	public List<TextView> TypeViewList;
	/**
	 * 上一次选择的view
	 */
	TextView lastView;
	/**
	 * 这个支持的view
	 */
	View Tab;
	
	/**
	 * Supplies tab text for items that are not Strings; without it such tabs keep whatever text
	 * the item layout gives them.
	 */
	OnSetTextListener mOnSetTextListener;
	/**
	 * 关联的viewPager
	 */
	ViewPager mViewPager;
	public HorizontalTabUtil(View tab,ViewPager viewPager)
	{
		this.Tab=tab;
		this.mViewPager=viewPager;
		init();
		// With a null pager, tab clicks do nothing and the indicator is never moved.
		if(viewPager!=null)
		viewPager.addOnPageChangeListener(onPageChangeListener);
	}
	
	public void setOnSetTextListener(OnSetTextListener onSetTextListener)
	{
		this.mOnSetTextListener=onSetTextListener;
	}
	
	public void init()
	{
		llMore=(LinearLayout)Tab.findViewById(R.id.llMore);
		llType=(LinearLayout)Tab.findViewById(R.id.llType);
		viewType=Tab.findViewById(R.id.viewType);
		hscType=(HorizontalScrollView)Tab.findViewById(R.id.hscType);
	}
	/**
	 * 是否充满屏幕
	 */
	boolean isFill=false;
	public void setFill(boolean isFill)
	{
		this.isFill=isFill;
		if(isFill)
		{
			// Widens the tab container to the screen width so tabs given weight 1 in setTabList
			// share it equally; the tab's context must be an Activity for this cast.
			RelativeLayout.LayoutParams params=new 
					RelativeLayout.LayoutParams(DensityUtil.getScreenWidth((Activity) Tab.getContext()),RelativeLayout.LayoutParams.MATCH_PARENT);
			llType.setLayoutParams(params);
		}
		
	}
	public void setTabList(List<T> listType)
	{
		if(listType==null)return;
		// Old views and the old list are cleared so each index in TypeViewList keeps matching the
		// pager page of the same index.
		llType.removeAllViews();
		if(TypeViewList!=null)
		{
			TypeViewList.clear();
		}
		LayoutInflater layoutInflater=LayoutInflater.from(Tab.getContext());
		for(int index=0;index<listType.size();index++)
		{
			TextView textView=(TextView)layoutInflater.inflate(R.layout.item_view_horizontal_type, null);
			if(listType.get(index) instanceof String)
			{
				textView.setText((String)listType.get(index));
			}else
			{
				if(mOnSetTextListener!=null)
				textView.setText(mOnSetTextListener.setText(listType.get(index)));
			}
			// Outer edges get 16dp and inner edges 8dp, so the gap between two tabs is also 16dp;
			// with three tabs the paddings are (16,8), (8,8), (8,16), and a single tab gets
			// (16,8).
			int full=DensityUtil.dip2px(Tab.getContext(), 16);
			int half=full/2;
			if(index==0)
			{
				textView.setPadding(full, 0, half, 0);
			}else
				if(index==listType.size()-1)
				{
					textView.setPadding(half, 0, full, 0);
				}else
				{
					textView.setPadding(half, 0, half, 0);
				}
			
			if(isFill)
			{
				LinearLayout.LayoutParams params= 
						new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight=1;
				textView.setLayoutParams(params);
				
				textView.setGravity(Gravity.CENTER);
			}
			
			textView.setOnClickListener(TypeViewonClick);
			llType.addView(textView);
			if(TypeViewList==null)
			{
				TypeViewList=new ArrayList<>();
			}
			TypeViewList.add(textView);
		}
		// The first tab starts highlighted and becomes lastView, so the first onPageSelected can
		// return it to the normal color.
		TypeViewList.get(0).setTextColor(Tab.getContext().getResources().getColor(R.color.title_color));
		lastView=TypeViewList.get(0);
		// Posted so it runs after layout, when tab widths and positions are known and the
		// indicator can be placed.
		Tab.post(new Runnable() {
			public void run() {
				if(TypeViewList.size()>0 &&mViewPager!=null)
				{
					onPageChangeListener.onPageScrolled(0, 0, 0);
				}
			}
		});
	}
	View.OnClickListener TypeViewonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View clickedView) {
			if(mViewPager!=null)
			mViewPager.setCurrentItem(TypeViewList.indexOf(clickedView),true);
		}
	};
	
	ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// position indexes TypeViewList directly, so the pager must not have more pages than
			// there are tabs.
			TextView ViewSelect=TypeViewList.get(position);
			ViewSelect.setTextColor(Tab.getContext().getResources().getColor(R.color.title_color));
			if(lastView!=null)
			{
				lastView.setTextColor(Tab.getContext().getResources().getColor(R.color.textcolor1));
			}
			lastView=ViewSelect;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if(TypeViewList.size()==0)return;
			View nextView;
			// When position equals the current page, the swipe heads forward and the target is the
			// next tab; otherwise it heads back toward the tab at position.
			if(position==mViewPager.getCurrentItem()&&TypeViewList.size()-1>position)
			{
				nextView=TypeViewList.get(position+1);
			}else
			{
				nextView=TypeViewList.get(position);
			}
			float ScaleX=TypeViewList.get(mViewPager.getCurrentItem()).getWidth();
			if(mViewPager.getCurrentItem()>position)
			{
				// Example: current tab is 100px wide and the target is 140px. Going forward at
				// offset 0.25 gives 100 + 40 × 0.25 = 110. Going back uses 1 − offset, so the
				// width stays 100 at the start, where the offset is near 1.
				ScaleX+=(nextView.getWidth()-ScaleX)*(1-positionOffset);
			}else
			{
				ScaleX+=(nextView.getWidth()-ScaleX)*positionOffset;
			}
			// Left edge of the indicator slides from the left tab toward its neighbour; the row is
			// scrolled so this edge stays 25dp from the left side.
			float x=TypeViewList.get(position).getX()+TypeViewList.get(position).getWidth()*positionOffset;
			hscType.scrollTo((int) x-DensityUtil.dip2px(Tab.getContext(), 25),0);
			MoveView(ScaleX, x);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Scaling pivots on the view's centre by default, so X is shifted by half the width lost.
	 * Example: a 200px indicator scaled to 100px gets scale 0.5 and X = ViewX − 50, which puts its
	 * visible left edge at ViewX.
	 */
	public void MoveView(float ViewWidth,float ViewX)
	{
		float MoveXBi=ViewWidth/viewType.getWidth();
		viewType.setScaleX(MoveXBi);
		viewType.setX(ViewX-viewType.getWidth()/2f*(1-MoveXBi));
	}
	
	public interface OnSetTextListener<T>
	{
		String setText(T t);
	}
}
