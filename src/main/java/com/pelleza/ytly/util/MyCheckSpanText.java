package com.pelleza.ytly.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.pelleza.ytly.R;

/**
 * Clickable link text (e.g. an agreement) in the title colour, not underlined. The user supplies
 * onClick(View).
 */
public abstract class MyCheckSpanText extends ClickableSpan {
    Context context;

    public MyCheckSpanText(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.title_color));
        ds.setUnderlineText(false);
    }
}
