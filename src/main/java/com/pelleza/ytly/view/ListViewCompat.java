/*
 * A ListView whose rows are SlideView items. On each press it finds the row under the finger and
 * passes that event and all following ones to that row so the row can handle its own sliding.
 * super still scrolls the list as usual.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 简单继承了ListView,然后为了实现用户滑动之后，
 * 上次某一个item控件被滑动的效果
 *
 */
public class ListViewCompat extends ListView {
	private static final String TAG = "ListViewCompat";
	private SlideView mFocusedItemView;
	
	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 根据索引值缩小某一个子view
	 * @param position
	 */
	public void shrinkListItem(int position) {
		// getChildAt counts only visible children, so position is relative to the first visible
		// row, not an adapter position.
		View item = getChildAt(position);
		
		if (item != null) {
			try {
				((SlideView) item).shrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
				
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			//通过坐标来得当当前点击的view的index，参数是相对于listview的坐标，而不是相对所有的listview的子view
			int postion = pointToPosition((int) ev.getX(), (int) ev.getY());
			Log.e(TAG, "postion="+postion);
			if (postion != INVALID_POSITION) {
				//得到FocusedItemView
				mFocusedItemView = (SlideView) getChildAt(postion - getFirstVisiblePosition());
				Log.e(TAG, "FocusedItemView="+mFocusedItemView);
			}
			
		}
		
		if (mFocusedItemView != null) {
			// The row sees each event before the list's own handling runs.
			mFocusedItemView.onRequireTouchEvent(ev);
		}
		
		return super.onTouchEvent(ev);
	}

}
