/*
 * Lists the user's electronic gift cards, fetched ten per page with the login token, and lets each
 * row copy its card number or share an image of itself. initViewDate styles the list, turns on
 * refresh and load-more, and calls netData. The success handler replaces listData on page 1 and
 * appends on later pages, then refreshes Adapter; the rows come from getCount and getView. Row
 * buttons carry their data on view tags: the card number for copy and the adapter position for
 * share.
 */
package com.pelleza.ytly.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.OrderElectronicsCardInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardOrderForElectronicFragment extends BaseListFragment {

    /**
     * Null until the first response arrives, and getCount reports 0 while it is null.
     */
    List<OrderElectronicsCardInfo> listData;

    @Override
    public void initViewDate(View view) {
        int dp5px = DensityUtil.dip2px(getActivity(), 5);
        // The padding goes on lvData itself, while clipping and the 5dp background-colour dividers
        // go on its inner RefreshView list.
        lvData.setPadding(0, dp5px, 0, dp5px);
        lvData.RefreshView.setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(dp5px);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;

        if (v == null) {
            // A recycled row is reused when given; otherwise the row layout is inflated with no
            // parent.
            v = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_card_order_electronic, null);
        }

        final TextView tvDateOfPurchase = (TextView) v.findViewById(R.id.tvDateOfPurchase);
        final TextView tvDenomination = (TextView) v.findViewById(R.id.tvDenomination);
        final TextView tvNumber = (TextView) v.findViewById(R.id.tvNumber);
        final TextView tvPwd = (TextView) v.findViewById(R.id.tvPwd);
        final TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
        final TextView tvCopy = (TextView) v.findViewById(R.id.tvCopy);
        final Button btnShare = (Button) v.findViewById(R.id.btnShare);

        // i indexes listData directly and must be below getCount.
        OrderElectronicsCardInfo orderElectronicsCardInfo = listData.get(i);
        tvDateOfPurchase.setText("购买日期:" + (orderElectronicsCardInfo.buyTime == null ? "" : orderElectronicsCardInfo.buyTime));
        tvDenomination.setText("礼品卡面值:" + (orderElectronicsCardInfo.cardMoney == null ? "" : orderElectronicsCardInfo.cardMoney));
        tvNumber.setText("礼品卡编号:" + (orderElectronicsCardInfo.cardNo == null ? "" : orderElectronicsCardInfo.cardNo));
        tvPwd.setText("礼品卡密码:" + (orderElectronicsCardInfo.cardPassword == null ? "" : orderElectronicsCardInfo.cardPassword));
        // A cardStatus of 1 shows "马上使用"; any other value shows "已经使用".
        tvStatus.setText(orderElectronicsCardInfo.cardStatus == 1 ? "马上使用" : "已经使用");
        // getView runs again whenever a row view is reused, rewriting this tag and the listener,
        // so a click always copies the number of the card now shown.
        tvCopy.setTag(orderElectronicsCardInfo.cardNo);

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A card without a number leaves nothing to copy, so the click does nothing.
                if (view.getTag() == null) return;

                String s = (String) view.getTag();

                // The number goes onto the system clipboard as a plain-text clip, replacing
                // whatever was there.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("text", s);
                // Set the clipboard's primary clip.
                cm.setPrimaryClip(clip);
                showToast("复制成功");
            }
        });

        // Stores the adapter position, which the share handler turns into an index among the
        // currently visible child views.
        btnShare.setTag(i);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int) view.getTag();
                Bitmap bitmap = null;
                // If there is no child view at that index, or no rlData inside it, a failure toast
                // appears and nothing is shared.
                // The row's child index is its position less the first visible position.
                position -= ((ListView) lvData.RefreshView).getFirstVisiblePosition();
                // For example, position 6 with first visible position 4 gives child 2, while a row
                // scrolled off screen gives an index with no child and takes this path.
                if (lvData.RefreshView.getChildAt(position) == null) {
                    CardOrderForElectronicFragment.this.showToast("分享失败");
                    return;
                }
                View rl = lvData.RefreshView.getChildAt(position).findViewById(R.id.rlData);
                if (rl == null) {
                    CardOrderForElectronicFragment.this.showToast("分享失败");
                    return;
                }
                // The rlData area is captured through the view's drawing cache and handed to the
                // share panel as an image, offering WEIXIN_CIRCLE, QQ and WEIXIN targets.
                try {
                    rl.setDrawingCacheEnabled(true);
                    rl.buildDrawingCache();
                    bitmap = rl.getDrawingCache();
                    UMImage image = new UMImage(getActivity(), bitmap);//bitmap文件
                    new ShareAction(getActivity()).withMedia(image)
                            .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                            .open();
                } catch (OutOfMemoryError oom) {
                    // Running out of memory while building the bitmap ends in a failure toast
                    // instead of crashing the app.
                    CardOrderForElectronicFragment.this.showToast("分享失败");
                }
            }
        });

        return v;
    }

    @Override
    public void netData() {

        if (page == 0 && listData == null) {
            mErrorViewUtil.showLoadding();
        }

        // Page is raised before the call, so the first request after page 0 asks for page 1;
        // error's page-- lets the same page be requested again.
        HttpManage.request(HttpManage.createApi().getElectronicsGiftCardList(mMainApplication.getToken(), ++page, 10),
                this, false, new HttpManage.ResultListener<Map<String, List<OrderElectronicsCardInfo>>>() {
                    @Override
                    public void success(Map<String, List<OrderElectronicsCardInfo>> orderElectronicsCardInfos) {
                        if (listData == null) {
                            listData = new ArrayList<OrderElectronicsCardInfo>();
                        }
                        TextView tv;
                        if (page == 1) {
                            lvData.onAnimCompleted();
                            // Emptying the list in place turns a page-1 result into a full
                            // replacement.
                            listData.removeAll(listData);
                            tv = (TextView) RefreshView.findViewById(R.id.ivText);
                        } else {
                            tv = (TextView) LoadView.findViewById(R.id.ivText);
                        }

                        // A missing electronicsGiftCard key adds nothing, and the check below
                        // treats it the same as an empty batch.
                        if (orderElectronicsCardInfos.get("electronicsGiftCard") != null) listData.addAll(orderElectronicsCardInfos.get("electronicsGiftCard"));
                        mErrorViewUtil.close();
                        Adapter.notifyDataSetChanged();
                        if (listData.size() == 0) {
                            mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                            lvData.onCompleted();
                            return;
                        }

                        // Example: page 2 with rows just ends loading. Page 2 with no rows shows
                        // "没有更多数据" in the footer. Page 1 shows "刷新成功" in the header.
                        if (page != 1 && (orderElectronicsCardInfos.get("electronicsGiftCard") != null && orderElectronicsCardInfos.get("electronicsGiftCard").size() != 0))
                            lvData.onCompleted();
                        else {
                            String s = page == 1 ? "刷新成功" : "没有更多数据";
                            lvData.onAnimCompleted();
                            tv.setText(s);
                        }
                    }

                    @Override
                    public void error(int code, String message) {
                        lvData.onAnimCompleted();
                        // Cards that are already listed stay visible on failure; the message only
                        // replaces an empty list.
                        if (listData == null || listData.size() == 0) {
                            mErrorViewUtil.showError(message);
                        }
                        page--;
                    }
                });

    }
}
