/*
 * Shows a full-screen transparent dialog fragment whose list drops down from just below an anchor
 * view. Callers set a StringAdapter and call showView with the anchor. onCreateView then inflates
 * the layout, and initView measures the anchor's screen position, pushes the content down by that
 * amount and slides the menu in from above. The inner ListAdapter reads the count and row text
 * from the StringAdapter. A tap forwards the position to the StringAdapter before close runs the
 * reverse slide, and that slide's end listener dismisses the fragment.
 */
package com.pelleza.ytly.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;

public class ListUnderViewDialog extends BaseDialogFragment {
    RelativeLayout rlMenu;
    RelativeLayout rlContent;
    ListView lvValue;
    /**
     * Duration in milliseconds, shared by the opening and closing slides.
     */
    static final int anim_time = 250;
    public static final int marginTop = 100;

    /**
     * Anchor stored by showView before show; while it is null the offset stays 0, so the list
     * opens at the top with no visible slide.
     */
    View TopView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is prepared before inflating, since requestWindowFeature must run before the
        // dialog's content is set.
        Window w = getDialog().getWindow();
        // From API 23 the status bar is made translucent and transparent so the dialog can draw
        // under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        View view = inflater.inflate(R.layout.dialog_list_under_view, null);


        initView(view);

        return view;
    }

    public void initView(View view) {

        lvValue = (ListView) view.findViewById(R.id.lvValue);
        rlMenu = (RelativeLayout) view.findViewById(R.id.rlMenu);
        rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
        lvValue.setAdapter(new ListAdapter());
        lvValue.setOnItemClickListener(onItemClickListener);
        // Menu sits directly below the anchor view
        float y = 0f;
        // getLocationOnScreen gives the anchor's top in screen pixels, and adding its height gives
        // its bottom edge: a top of 200 and a height of 96 give y = 296.
        if (TopView != null) {
            int[] location = new int[2];
            TopView.getLocationOnScreen(location);
             y = location[1]+ TopView.getHeight();
        }
        // rlContent still matches the parent but starts y pixels down, leaving the area above it
        // to the transparent window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, (int)y, 0, 0);
        rlContent.setLayoutParams(layoutParams);
        AnimatorSet animatorSet = new AnimatorSet();
        // Animates rlMenu's y property from -y to 0. With y = 296 the menu starts 296 px above its
        // resting place and slides down over 250 ms.
        animatorSet.play(ObjectAnimator.ofFloat(rlMenu, "y", -y, 0));
        animatorSet.setDuration(anim_time);
        animatorSet.start();
    }

    /**
     * Thin adapter over mStringAdapter. The count is 0 while none is set, and each row inflates
     * item_dialog_list once and then reuses convertView, changing only tvText.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mStringAdapter != null)
                return mStringAdapter.getCount();
            return 0;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_list, null);
            }
            TextView tvText = (TextView) convertView.findViewById(R.id.tvText);
            if (mStringAdapter != null)
                tvText.setText(mStringAdapter.getItemString(position));
            return convertView;
        }
    }

    /**
     * Forwards the tapped position to mStringAdapter, then always closes, so a tap closes the menu
     * even when no adapter is set.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mStringAdapter != null) {
                mStringAdapter.onClick(position);
            }
            close();
        }
    };

    /**
     * Attached only by close. Calling dismiss in onAnimationEnd keeps the fragment on screen until
     * the slide up has finished.
     */
    Animator.AnimatorListener CloasMenuAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dismiss();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void close() {
        // Recomputes the anchor's bottom instead of reusing the opening value, so it uses the
        // anchor's current position.
        float y = 0f;
        if (TopView != null) {
            int[] location = new int[2];
            TopView.getLocationOnScreen(location);
            y = location[1]+ TopView.getHeight();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Reverse of the opening slide, from 0 to -y. With y = 0 it still waits the full 250 ms
        // before dismissing.
        animatorSet.play(ObjectAnimator.ofFloat(rlMenu, "y", 0, -y));
        animatorSet.setDuration(anim_time);
        animatorSet.addListener(CloasMenuAnimationListener);
        animatorSet.start();
    }

    StringAdapter mStringAdapter;

    @Override
    public void setStringAdapter(StringAdapter mStringAdapter) {
        this.mStringAdapter = mStringAdapter;
    }

    /**
     * TopView must be set before show, because initView reads it when the view is created.
     */
    public void showView(FragmentManager manager, String tag, View v) {
        TopView = v;
        show(manager, tag);
    }
}
