/*
 * A vertical index strip of 27 equal-height rows, '#' followed by A to Z. While the finger is down
 * or moving it reports the letter under it to OnTouchChar, and it calls onUp on release.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;

import java.util.ArrayList;
import java.util.List;

public class LetterView extends LinearLayout {

	List<TextView> listTextView;
	char[] chars;
	public LetterView(Context context,AttributeSet attrs) {
		super(context,attrs);
		super.setOrientation(VERTICAL);
		initLetter();
	}
	@Override
	public void setOrientation(int orientation) {
		// The requested orientation is ignored so the weighted rows always split the height.
		super.setOrientation(VERTICAL);
	}
	OnTouchChar mOnTouchChar;
	
	public void setOnTouchChar(OnTouchChar onTouchChar)
	{
		this.mOnTouchChar=onTouchChar;
	}
	
	public void initLetter()
	{
		chars=new char[27];
		chars[0]='#';
		for(int index=1;index<27;index++)
		{
			// Index 1 gives 'A' and index 26 gives 'Z'.
			chars[index]=(char)('A'+index-1);
		}
		listTextView=new ArrayList<>();
		for(int index=0;index<27;index++)
		{
			TextView textView=new TextView(getContext());
			// A zero height with weight 1 makes all 27 rows share the strip's height evenly.
			LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			params.weight=1;
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(getResources().getDimension(R.dimen.textsize_min));
			textView.setTextColor(getResources().getColor(R.color.textcolor1));
			textView.setText(""+chars[index]);
			addView(textView);
			listTextView.add(textView);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE)
		{
			// getTouchIndex is 1-based and returns 0 past the last row, so index − 1 selects the
			// character and 0 is ignored; returning true keeps the following MOVE and UP events
			// coming here.
			int index=getTouchIndex(event.getY());
			if(mOnTouchChar!=null&&index>0&&index<=chars.length)
			mOnTouchChar.getTouchChar(chars[index-1]);
		}else
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(mOnTouchChar!=null)
					mOnTouchChar.onUp();
			}
		return true;
	}
	
	/**
	 * Returns the first row whose bottom lies below y, using integer row height. Example: a height
	 * of 540 gives rows of 20px, so y = 45 passes 20 and 40, stops at 60, and returns 3, which
	 * maps to 'B'.
	 */
	public int getTouchIndex(float y)
	{
		for(int index=1;index<=listTextView.size();index++)
		{
			if(y<getHeight()/listTextView.size()*index)
			{
				return index;
			}
		}
		return 0;
	}
	
	public interface OnTouchChar
	{
		void getTouchChar(char ch);
		void onUp();
	}

}
