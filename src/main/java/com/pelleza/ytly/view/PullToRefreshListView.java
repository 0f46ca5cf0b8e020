/*
 * Pull-to-refresh container whose content is a list. CreateRefreshView builds the inner
 * RefreshListView, hands it the container's IpullToefresh listener and adds it to
 * RefreshViewLayout. The list offers each touch to that listener first. Events the listener takes
 * are kept from the list's own scrolling, with pressed highlights cleared and the private touch
 * mode reset on release or cancel. Overscroll calls go to the listener before the list's own
 * handling, and overscroll effects stay off.
 */
package com.pelleza.ytly.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * ListView for pull to refresh
 */
public class PullToRefreshListView extends PullToRefreshView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener is copied into the list once here; a later change to ipullToefresh does not
	 * reach it.
	 */
	@Override
	public void CreateRefreshView() {

		RefreshListView rfv = new RefreshListView(getContext());
		rfv.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rfv.setmIpullToefresh(this.ipullToefresh);
		this.RefreshView = rfv;
		this.RefreshViewLayout.addView(this.RefreshView);
	}

	/**
	 * Relies on CreateRefreshView having already set RefreshView.
	 */
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener mOnItemClickListener) {
		this.RefreshView.setOnItemClickListener(mOnItemClickListener);
	}

	public class RefreshListView extends ListView {
		private Context mContext;
		IpullToefresh mIpullToefresh;

		public void setmIpullToefresh(IpullToefresh mIpullToefresh) {
			this.mIpullToefresh = mIpullToefresh;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void setOverScrollMode(int mode) {
			// overscroll is always disabled, whatever mode is requested
			super.setOverScrollMode(OVER_SCROLL_NEVER);
		}

		public RefreshListView(Context context) {
			super(context);
			this.mContext = context;
			initBounceListView();
		}

		public RefreshListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mContext = context;
			initBounceListView();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			// A claimed event returns true without reaching ListView, unless it is a release that
			// the listener reports as a click.
			if (mIpullToefresh != null && mIpullToefresh.onTouch(ev)) {

				if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					// -1 is AbsListView's rest touch mode
					updateTouchMode(-1);
				}
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (mIpullToefresh != null && mIpullToefresh.isClick()) {
						super.onTouchEvent(ev);
					}

					updateTouchMode(-1);

				}
				setPressed(false);
				// Adapter position 7 with first visible 5 gives child 2; off every row, the index
				// is negative and getChildAt returns null.
				View motionView = getChildAt(this.pointToPosition(
						(int) ev.getX(), (int) ev.getY())
						- this.getFirstVisiblePosition());
				if (motionView != null) {
					motionView.setPressed(false);
				}

				return true;
			}

			else {
				return super.onTouchEvent(ev);
			}
		}



		/**
		 * Sets AbsListView's private mTouchMode field through reflection.
		 * 
		 * @param tochMode the touch mode to set
		 */
		public void updateTouchMode(int tochMode) {
			// On failure the stack trace is printed and the touch mode is left unchanged.
			try {
				Field f = AbsListView.class.getDeclaredField("mTouchMode");
				f.setAccessible(true);
				f.setInt(this, tochMode);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		protected void initBounceListView() {
			// A fully transparent selector, so touched rows are not highlighted.
			setSelector(new ColorDrawable(0));

		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The listener is told of every overscroll; the list's own result is what is returned.
			if(mIpullToefresh!=null){
				mIpullToefresh.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,  maxOverScrollY,  isTouchEvent);
			}
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);
		}
	}
}
