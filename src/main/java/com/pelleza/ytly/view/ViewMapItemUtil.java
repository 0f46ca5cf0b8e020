/*
 * Builds key/value row views by inflating item_map_layout and filling its tvKey and tvValue text
 * views. initMapItem makes a plain row, initMoreLayout adds a trailing icon after the value, and
 * initPriceItem shows the value in bold red with an optional top margin. Each call returns a new
 * view that the caller must add to a parent.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.DensityUtil;

public class ViewMapItemUtil {
    /**
     * Map item row with a "more" icon after the value.
     * @param key
     * @param value
     * @return
     */
    public static View initMoreLayout(Context context, String key, String value){
        // Inflating with a null root drops the layout root's XML layout params, so the row only
        // gets params from its eventual parent or from code.
        View mapView = LayoutInflater.from(context).inflate(R.layout.item_map_layout, null);
        TextView tvKey = (TextView)mapView.findViewById(R.id.tvKey);
        TextView tvValue = (TextView)mapView.findViewById(R.id.tvValue);
        tvKey.setText(key);
        tvValue.setText(value);


        // 在value右边添加对应的图片
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.mipmap.icon_more);
        // setCompoundDrawables only draws drawables that have bounds
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes in the right slot of the left, top, right, bottom order, so it sits after
        // the value text.
        tvValue.setCompoundDrawables(null, null, drawable, null);
        // The 5 dp gap is converted to pixels so it scales with screen density.
        tvValue.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));


        return mapView;
    }

    public static View initMapItem(Context context, String key, String value){
        View mapView = LayoutInflater.from(context).inflate(R.layout.item_map_layout, null);
        TextView tvKey = (TextView)mapView.findViewById(R.id.tvKey);
        TextView tvValue = (TextView)mapView.findViewById(R.id.tvValue);

        // A null key or value is shown as an empty string.
        tvKey.setText(key == null ? "" : key);
        tvValue.setText(value == null ? "" : value);

        return mapView;
    }


    public static View initPriceItem(Context context, String key, String value){
    	// A margin of 0 means no layout params are set on the row.
    	return initPriceItem(context, key, value, 0);
    }
    
    
    public static View initPriceItem(Context context, String key, String value,int margin){
        View mapView = LayoutInflater.from(context).inflate(R.layout.item_map_layout, null);
        TextView tvKey = (TextView)mapView.findViewById(R.id.tvKey);
        TextView tvValue = (TextView)mapView.findViewById(R.id.tvValue);

        tvKey.setText(key == null ? "" : key);
        tvValue.setText(value == null ? "" : value);
        tvValue.setTextColor(context.getResources().getColor(R.color.red));
        tvValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //加粗

        // The margin goes to setMargins without conversion, so it is in pixels: 20 gives a 20 px
        // top gap, while 0 leaves the params unset.
        if (margin != 0) {
        	 //代码设置top margin
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.setMargins(0, margin, 0, 0); //left,top,right,bottom
             
            mapView.setLayoutParams(layoutparams);
		}


        return mapView;
    }

}
