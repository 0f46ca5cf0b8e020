/*
 * Shows a list of strings in a menu that slides up from the bottom over a fading backdrop. The
 * rows, their count and the click handling all come from the StringAdapter set on it. initView
 * wires the list and close controls and starts the open animation. close plays it in reverse and
 * dismisses when the slide ends. Picking a row first forwards its position to the StringAdapter,
 * then closes.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;

public class ListDialog extends BaseDialogFragment {

    /**
     * Duration in milliseconds shared by the open and close animations.
     */
    static final int anim_time=250;

    ListView lvValue;
    TextView tvTitle;
    TextView tvColse;
    RelativeLayout rlMenu;
    View viewBackground;

    StringAdapter mStringAdapter;
    String Title;

    /**
     * Resting top offset of the menu in dp, converted to pixels before animating.
     */
    public static final int marginTop=100;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window transparent with no title bar, and from API level M draws behind a
        // transparent status bar.
        Window window = getDialog().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);



        View view = inflater.inflate(R.layout.dialog_list, null);


        initView(view);
        return view;
    }

    public void initView(View view) {
        lvValue = (ListView) view.findViewById(R.id.lvValue);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvColse = (TextView) view.findViewById(R.id.tvColse);
        rlMenu = (RelativeLayout) view.findViewById(R.id.rlMenu);
        viewBackground = view.findViewById(R.id.viewBackground);

        lvValue.setAdapter(new ListAdapter());
        lvValue.setOnItemClickListener(onItemClickListener);

        tvColse.setOnClickListener(onBackClick);
        viewBackground.setOnClickListener(onBackClick);
        // A title set before the view exists is applied here. setTitle handles later changes.
        if(Title!=null)
            tvTitle.setText(Title);


        DisplayMetrics dm=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        // dp to pixels with rounding: at density 2.0, 100 dp gives 200.5, truncated to 200 px.
        int heightm=(int) (marginTop * getActivity().getResources().getDisplayMetrics().density + 0.5f);

        AnimatorSet animationSet=new AnimatorSet();

        // Moves the menu's y from the bottom of the screen up to the top offset while the backdrop
        // fades in.
        ObjectAnimator ani = ObjectAnimator.ofFloat(rlMenu, "y", height,heightm);
        animationSet.play(ani);
        animationSet.setDuration(anim_time);


        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(anim_time);
        animationSet.start();
        viewBackground.startAnimation(aa);

    }


    /**
     * Slides the menu from the top offset back down to the screen height and fades the backdrop
     * out.
     */
    @Override
    public void close(){

        DisplayMetrics dm=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        int heightm=(int) (marginTop * getActivity().getResources().getDisplayMetrics().density + 0.5f);

        AnimatorSet animationSet=new AnimatorSet();

        ObjectAnimator ani = ObjectAnimator.ofFloat(rlMenu, "y", heightm,height);
        animationSet.play(ani);
        animationSet.setDuration(anim_time);


        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(anim_time);
        viewBackground.startAnimation(aa);
        // The dismiss listener is attached only when closing, so the dialog goes away once the
        // slide-out finishes.
        animationSet.addListener(CloasMenuAnimationListener);
        animationSet.start();
    }

    Animator.AnimatorListener CloasMenuAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ListDialog.this.dismiss();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * The StringAdapter is notified before close starts, so it sees the click while the list is
     * still showing.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mStringAdapter != null) {
                mStringAdapter.onClick(position);
            }

            close();
        }
    };

    View.OnClickListener onBackClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            close();
        }
    };

    @Override
    public void setStringAdapter(StringAdapter mStringAdapter) {
        this.mStringAdapter = mStringAdapter;
    }

    /**
     * Stores the title for initView and also updates the label at once if the view already exists.
     */
    @Override
    public void setTitle(String title) {
        this.Title=title;
        if(tvTitle!=null)
            tvTitle.setText(title);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Takes its count and row text from mStringAdapter and shows an empty list while none is set.
     * It reuses recycled rows and only resets their text.
     */
    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mStringAdapter!=null?mStringAdapter.getCount():0;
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
            if(convertView==null){
                convertView= LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_list,null);
            }

            TextView tv=(TextView) convertView.findViewById(R.id.tvText);

            if(mStringAdapter!=null){
                tv.setText(mStringAdapter.getItemString(position));
            }

            return convertView;
        }
    }
}
