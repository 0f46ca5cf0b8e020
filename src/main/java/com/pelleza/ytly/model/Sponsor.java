package com.pelleza.ytly.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.GlideUtil;

import java.io.Serializable;

/**
 * Sponsor of an activity (field names as sent: sponsordName...). sponsorId is the sponsor's userId.
 * initSponsorView binds it into a view holding ivUserHead, tvSponsorName and tvUnderwrite.
 */
public class Sponsor implements Serializable {
    public String sponsorId;
    public String sponsordName;         //主办方名字
    public String sponsordPic;          //主办方头像
    public String sponsordIntroduce;    //主办方简介

    /**
     * sponsor must not be null. Null texts are shown as empty strings.
     */
    public static void initSponsorView(View view, Sponsor sponsor) {
        ImageView ivHead = (ImageView) view.findViewById(R.id.ivUserHead);
        TextView tvName = (TextView) view.findViewById(R.id.tvSponsorName);
        TextView tvIntroduce = (TextView) view.findViewById(R.id.tvUnderwrite);
        GlideUtil.loadCircular(view.getContext(), ivHead, sponsor.sponsordPic);
        tvName.setText(sponsor.sponsordName == null ? "" : sponsor.sponsordName);
        tvIntroduce.setText(sponsor.sponsordIntroduce == null ? "" : sponsor.sponsordIntroduce);
    }
}
