/*
 * Switches a status panel between loading, error and hidden by toggling the visibility of views it
 * looks up once in the constructor. showLoadding and showError each show the panel and hide the
 * other state's views, so calling one after the other fully replaces the state, and close hides
 * the whole panel. The button's click handler is attached separately through setErrorClick.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.LevelLoadingRenderer;
import com.pelleza.ytly.util.LoadingDrawable;

public class ErrorViewUtil {
    View errorView;
    Context context;
    ImageView ivLoading;
    ImageView ivErrorImage;
    TextView tvErrorText1;
    TextView tvText2;
    TextView btnTrackProgress;
    RelativeLayout rlError;

    public ErrorViewUtil(Context context, View errorView){
        this.errorView = errorView;
        this.context = context;
        this.ivLoading = (ImageView) errorView.findViewById(R.id.ivLoading);
        this.ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrorImage);
        this.tvErrorText1 = (TextView) errorView.findViewById(R.id.tvErrorText1);
        this.tvText2 = (TextView) errorView.findViewById(R.id.tvText2);
        this.btnTrackProgress = (TextView) errorView.findViewById(R.id.btnTrackProgress);
        this.rlError = (RelativeLayout) errorView.findViewById(R.id.rlError);
    }

    /**
     * Sets only the top padding and leaves left, right and bottom at 0; it is skipped when the
     * layout has no rlError.
     */
    public void setPadding(int padding){
        if(rlError!=null){
            rlError.setPadding(0,padding,0,0);
        }
    }

    public void showLoadding(){
        errorView.setVisibility(View.VISIBLE);
        ivLoading.setVisibility(View.VISIBLE);
        btnTrackProgress.setVisibility(View.GONE);
        tvErrorText1.setVisibility(View.GONE);
        tvText2.setVisibility(View.GONE);
        ivErrorImage.setVisibility(View.GONE);
        // A new animated drawable is built and started on every call, and it replaces any earlier
        // one on ivLoading.
        LoadingDrawable mLoadingDrawable;
        LevelLoadingRenderer mLevelLoadingRenderer = new LevelLoadingRenderer(context);
        mLevelLoadingRenderer.setColor(context.getResources().getColor(R.color.title_color));
        mLoadingDrawable = new LoadingDrawable(mLevelLoadingRenderer);
        ivLoading.setImageDrawable(mLoadingDrawable);
        mLoadingDrawable.start();
    }

    public void showError(String Error,String btntext){
        errorView.setVisibility(View.VISIBLE);
        btnTrackProgress.setVisibility(View.VISIBLE);
        tvErrorText1.setVisibility(View.VISIBLE);
        tvText2.setVisibility(View.VISIBLE);
        ivErrorImage.setVisibility(View.VISIBLE);
        ivLoading.setVisibility(View.GONE);
        // A null message or label leaves the text from the layout or from an earlier call
        // unchanged.
        if(Error!=null) {
            tvErrorText1.setText(Error);
        }
        if(btntext != null){
            btnTrackProgress.setText(btntext);
        }
        ivErrorImage.setImageResource(R.drawable.ico_net_error);
    }

    /**
     * Uses a fixed default label for the button.
     */
    public void showError(String Error){
        showError(Error,"刷新");
    }


    public void close(){
        errorView.setVisibility(View.GONE);
    }

    public void setErrorClick(View.OnClickListener onClickListener){
        btnTrackProgress.setOnClickListener(onClickListener);
    }

}
