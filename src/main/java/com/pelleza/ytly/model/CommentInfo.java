/*
 * Serializable user review plus static helpers that bind it into a review item view.
 * initCommentView looks up its views by id and fills the avatar, name, time, text and star row. It
 * then resets every image slot and row before showing only what the picture count needs, and hands
 * the loading to loadImage.
 */
package com.pelleza.ytly.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.io.Serializable;
import java.util.List;

public class CommentInfo implements Serializable {

    public String evalUserPic;      //头像url
    public String evalUserName;     //评论人
    public String evalCoverPic;     //评论补一
    public String evalTime;         //评论时间
    public String evalContent;      //评论内容
    public List<String> evalPic;    //评论图片
    public String evaluateId;       //评论id
    public int evalStar;            //评论星级


    public static void initCommentView(View view, CommentInfo ev) {
        ImageView iv = (ImageView) view.findViewById(R.id.ivHead);
        TextView tvName = (TextView) view.findViewById(R.id.tvUserName);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        LinearLayout llScore = (LinearLayout) view.findViewById(R.id.llScore);
        TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
        //头像
        String iconUrl = ev.evalCoverPic == null ? ev.evalUserPic : ev.evalCoverPic;
        GlideUtil.loadCircular(view.getContext(), iv, iconUrl);
        //姓名
        String userName = ev.evalUserName == null ? "" : ev.evalUserName;
        tvName.setText(userName);
        //时间
        String evalTime = ev.evalTime == null ? "" : ev.evalTime;
        tvTime.setText(evalTime);
        //评论
        String evalContent = ev.evalContent == null ? "" : ev.evalContent;
        tvComment.setText(evalContent);
        //评分
        ScoreViewUtil.addStar(llScore, 5, ev.evalStar);

        LinearLayout llImage1 = (LinearLayout) view.findViewById(R.id.llImage1);
        LinearLayout llImage2 = (LinearLayout) view.findViewById(R.id.llImage2);
        ImageView ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
        ImageView ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
        ImageView ivImage3 = (ImageView) view.findViewById(R.id.ivImage3);
        ImageView ivImage4 = (ImageView) view.findViewById(R.id.ivImage4);
        ImageView ivImage5 = (ImageView) view.findViewById(R.id.ivImage5);
        ImageView ivImage6 = (ImageView) view.findViewById(R.id.ivImage6);
        // Every slot and row is reset to GONE first, so a reused view does not keep pictures from
        // an earlier binding.
        ivImage1.setVisibility(View.GONE);
        ivImage2.setVisibility(View.GONE);
        ivImage3.setVisibility(View.GONE);
        ivImage4.setVisibility(View.GONE);
        ivImage5.setVisibility(View.GONE);
        ivImage6.setVisibility(View.GONE);
        llImage1.setVisibility(View.GONE);
        llImage2.setVisibility(View.GONE);
        //图片
        if (ev.evalPic != null && ev.evalPic.size() <= 3) {
            // Zero to three pictures use only the first row. An empty list still shows the row but
            // leaves all of its slots hidden.
            llImage1.setVisibility(View.VISIBLE);
            loadImage(ev.evalPic, ivImage1, ivImage2, ivImage3);
        } else if (ev.evalPic != null && ev.evalPic.size() == 4) {
            // Exactly four pictures are laid out two per row in slots 1, 2, 4 and 5, so slots 3
            // and 6 stay hidden.
            llImage1.setVisibility(View.VISIBLE);
            llImage2.setVisibility(View.VISIBLE);
            loadImage(ev.evalPic, ivImage1, ivImage2, ivImage4, ivImage5);
        } else if (ev.evalPic != null) {
            // Five or more pictures use both rows and all six slots, and pictures past the sixth
            // are dropped. A null list runs no branch, so both rows stay hidden.
            llImage1.setVisibility(View.VISIBLE);
            llImage2.setVisibility(View.VISIBLE);
            loadImage(ev.evalPic, ivImage1, ivImage2, ivImage3, ivImage4, ivImage5, ivImage6);
        }
    }

    /**
     * Pairs URLs with slots in order and stops at the shorter of the two. For example, 5 URLs and
     * 6 slots fill slots 1 to 5 and leave the sixth untouched. The urls list must not be null.
     */
    public static void loadImage(List<String> urls, ImageView... iv) {
        for (int i = 0; i < urls.size() && i < iv.length; i++) {
            iv[i].setVisibility(View.VISIBLE);
            GlideUtil.load(iv[i], urls.get(i));
        }
    }
}
