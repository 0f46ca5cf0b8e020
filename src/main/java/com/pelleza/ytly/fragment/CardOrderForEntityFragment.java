/*
 * Shows the user's physical gift-card orders as a paged, pull-to-refresh list where each row can
 * be paid, confirmed as received or shared as an image. netData loads pages of 10 into listData,
 * and getCount, getView and initButton render them. initButton attaches the single clickListener
 * to each row's buttons, with the row's OrderEntityCardInfo as the tag. The listener opens the
 * payment screen, calls netReceipt, or snapshots the visible row for the share panel. On success,
 * netReceipt updates the matching entry in listData so the list redraws without reloading.
 */
package com.pelleza.ytly.fragment;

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
import com.pelleza.ytly.activity.GiftConfirmationActivity;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.OrderEntityCardInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardOrderForEntityFragment extends BaseListFragment{
    /**
     * Orders shown by the adapter; stays null until the first successful load, and until then
     * getCount reports 0.
     */
    List<OrderEntityCardInfo> listData;
    /**
     * Maps order status codes 1, 2 and 3 to the label shown in each row; any other code shows an
     * empty label.
     */
    Map<Integer,String> mapStatus;
    /**
     * Progress dialog kept in a field so that both receipt callbacks can cancel it.
     */
    LoadDialog mLoadDialog;
    @Override
    public void initDate() {
        super.initDate();
        mapStatus = new HashMap<>();
        mapStatus.put(1,"待付款");
        mapStatus.put(2,"待确认");
        mapStatus.put(3,"已完成");
    }
    @Override
    public void initViewDate(View view) {
        // One 5dp value serves as the list's top and bottom padding and as the divider height, so
        // the gaps above, between and below the cards are equal; with clipping off, rows scroll
        // through the padding instead of being cut at it.
        int mPadding = DensityUtil.dip2px(getActivity(),5);
        lvData.setPadding(0,mPadding,0,mPadding);
        lvData.RefreshView.setClipToPadding(false);
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView)lvData.RefreshView).setDividerHeight(mPadding);
        // Pull-to-refresh and load-more are both enabled before the first request is fired.
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        if(listData==null)
            return 0;
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null)
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_card_order_entity,null);
        TextView tvDateOfPurchase = (TextView)convertView.findViewById(R.id.tvDateOfPurchase);
        TextView tvDenomination = (TextView)convertView.findViewById(R.id.tvDenomination);
        TextView tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
        TextView tvExpressName = (TextView)convertView.findViewById(R.id.tvExpressName);
        TextView tvExpressNum = (TextView)convertView.findViewById(R.id.tvExpressNum);
        TextView tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
        Button btnShare = (Button)convertView.findViewById(R.id.btnShare);
        Button btnReceipt = (Button)convertView.findViewById(R.id.btnReceipt);

        OrderEntityCardInfo item = listData.get(position);
        tvDateOfPurchase.setText("购买日期:"+ (item.buyTime==null?"":item.buyTime));
        tvDenomination.setText("礼品卡面值:"+item.getTotalAmount());
        tvNumber.setText("礼品卡数量:"+item.getNum());
        // Courier name and number lines are hidden outright when the field is null, so orders not
        // yet shipped show no blank lines.
        tvExpressName.setText(item.logistics==null?"":"快递公司:"+item.logistics);
        tvExpressNum.setText(item.courierNumber==null?"":"快递单号:"+item.courierNumber);
        tvExpressName.setVisibility(item.logistics==null?View.GONE:View.VISIBLE);
        tvExpressNum.setVisibility(item.courierNumber==null?View.GONE:View.VISIBLE);
        tvStatus.setText(mapStatus.get(item.orderStatus)==null?"":mapStatus.get(item.orderStatus));
        initButton(position,convertView);
        return convertView;
    }

    public void initButton(int position,View convertView){
        Button btnShare = (Button)convertView.findViewById(R.id.btnShare);
        Button btnReceipt = (Button)convertView.findViewById(R.id.btnReceipt);
        Button btnPay = (Button)convertView.findViewById(R.id.btnPay);
        btnPay.setVisibility(View.GONE);
        // Pay and receipt are hidden first because convertView may be a recycled row from an order
        // in another status; the switch then shows at most one of them: pay for status 1, receipt
        // for status 2, neither for 3 or unknown codes.
        btnReceipt.setVisibility(View.GONE);OrderEntityCardInfo item = listData.get(position);
        // Each button carries its order as the tag, which is how the one clickListener knows which
        // order was tapped.
        btnShare.setTag(item);
        btnReceipt.setTag(item);
        btnPay.setTag(item);
        btnReceipt.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnPay.setOnClickListener(clickListener);
        switch (item.orderStatus){
            case 1:
                btnPay.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnReceipt.setVisibility(View.VISIBLE);
                break;
        }
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderEntityCardInfo item = (OrderEntityCardInfo) v.getTag();
            if(v.getId()==R.id.btnReceipt){
                netReceipt(item.orderId);
            }else if(v.getId()==R.id.btnPay){
                // Opens payment for this order with its total amount; the 3 is passed as it
                // stands.
                GiftConfirmationActivity.startAction(getActivity(),item.getTotalAmount(),3,item.orderId);
            }else if(v.getId()==R.id.btnShare){
                // Converts the item's index in listData to an index among the ListView's current
                // children. For example, item 7 with first visible position 5 gives child 2. A row
                // scrolled off screen has no child, so the share fails with a toast.
                int position = listData.indexOf(item) - ((ListView) lvData.RefreshView).getFirstVisiblePosition();
                View convertView = lvData.RefreshView.getChildAt(position);
                if(convertView==null){
                    showToast("分享失败");
                    return;
                }
                View rlData = convertView.findViewById(R.id.rlData);
                if(rlData==null){
                    showToast("分享失败");
                    return;
                }
                try {
                    // The share image is the row's rlData area rendered through the drawing cache;
                    // building that bitmap can run out of memory, which is caught and reported as
                    // a failed share instead of crashing.
                    rlData.setDrawingCacheEnabled(true);
                    rlData.buildDrawingCache();
                    Bitmap bitmap = rlData.getDrawingCache();
                    UMImage image = new UMImage(getActivity(),bitmap);
                    new ShareAction(getActivity()).withMedia(image).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN).open();
                }catch (OutOfMemoryError e){
                    showToast("分享失败");
                }
            }
        }
    };
    @Override
    public void netData() {
        // The loading view covers the list only for the very first load, before any page or data
        // exist.
        if(page==0&&listData==null){
            mErrorViewUtil.showLoadding();
        }
        // page is incremented before the call, so the first request asks for page 1 with 10 items
        // per page; error undoes the increment so the next attempt asks for the same page again.
        HttpManage.request(HttpManage.createApi().getEntityGiftBalance(mMainApplication.getToken(),++page,10), this, false, new HttpManage.ResultListener<Map<String, List<OrderEntityCardInfo>>>() {
            @Override
            public void success(Map<String, List<OrderEntityCardInfo>> object) {
                if(listData==null)
                    listData = new ArrayList<>();
                TextView ivText = null;
                // Page 1 means a refresh: the list is emptied and the message goes to the refresh
                // header. Later pages append and use the load-more footer.
                if(page==1){
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivText = (TextView)RefreshView.findViewById(R.id.ivText);
                }else {
                    ivText = (TextView)LoadView.findViewById(R.id.ivText);
                }
                if(object.get("entityGiftCard")!=null) listData.addAll(object.get("entityGiftCard"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // If the list is still empty after merging, the error view with a hint to refresh
                // is shown and the callback stops.
                if(listData.size()==0){
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                    return;
                }
                // A later page that brought items ends loading normally, since more may follow.
                // Page 1, or a later page that came back empty or missing, ends the animation and
                // shows the refresh-done or no-more-data text.
                if(page!=1&&object.get("entityGiftCard")!=null&&object.get("entityGiftCard").size()!=0)
                    lvData.onCompleted();
                else {
                    String text = page==1?"刷新成功":"没有更多数据";
                    lvData.onAnimCompleted();
                    ivText.setText(text);
                }
            }

            @Override
            public void error(int error, String errorStr) {
                lvData.onAnimCompleted();
                // The error view replaces the list only when nothing is shown yet; otherwise the
                // loaded rows stay visible.
                if(listData==null||listData.size()==0)
                    mErrorViewUtil.showError(errorStr);
                page--;
            }
        });
    }
    public void netReceipt(final String orderId){
        mLoadDialog = LoadDialog.showDialog(getActivity(),"正在请求");
        HttpManage.request(HttpManage.createApi().entityGiftBalanceReceive(mMainApplication.getToken(),orderId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType object) {
                showToast("确认收货成功");
                // On success the matching order is set to status 3 locally; after
                // notifyDataSetChanged, the row shows the completed label and hides the receipt
                // button without a reload.
                for(OrderEntityCardInfo item:listData){
                    if(item.orderId.equals(orderId)){
                        item.orderStatus = 3;
                        Adapter.notifyDataSetChanged();
                        break;
                    }
                }
                mLoadDialog.cancel();
            }

            @Override
            public void error(int error, String errorStr) {
                // The dialog is also cancelled on failure; no message is shown in that case.
                mLoadDialog.cancel();
            }
        });
    }
}
