/*
 * Lists the user's bank cards for selection. netData fetches the list under the "bankCardList"
 * key, replaces listData and refreshes the adapter. Tapping a row returns that card to the caller
 * with result code 1 and closes the screen. The title's right action opens AddBankActivity with
 * request code 1, and the list is fetched again when it comes back with result code 1.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.BankInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BankTitleListActivity extends BaseTitleListActivity {
    /**
     * Stays null until the first successful fetch; getCount treats null as an empty list.
     */
    List<BankInfo> listData;


    @Override
    protected void initViewDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("银行卡", R.mipmap.icon_back_white, "新增");
        setTitleTextColor(Color.WHITE);

        // The same 5dp value pads the list top and bottom and sets the divider height, so the gaps
        // around and between cards are even.
        int padding = DensityUtil.dip2px(this, 5);

        lvData.RefreshView.setClipToPadding(false);
        lvData.RefreshView.setPadding(0, padding, 0, padding);

        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(padding);


        setRefresh(true);
        netData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from AddBankActivity with result code 1 triggers a refetch.
        if (requestCode == 1 && resultCode == 1) {
            netData();
        }
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        startActivityForResult(new Intent(this, AddBankActivity.class), 1);
    }

    @Override
    public int getCount() {
        if (listData == null)
            return 0;
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every child view and the click tag are set again for the current
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_bank, null);
        }

        View rlBank = convertView.findViewById(R.id.rlBank);
        TextView tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
        TextView tvBankNum = (TextView) convertView.findViewById(R.id.tvBankNum);

        // Even positions get the first background and odd ones the second, so cards alternate.
        if (position % 2 == 0) {
            rlBank.setBackgroundResource(R.mipmap.bank_bg_1);
        } else {
            rlBank.setBackgroundResource(R.mipmap.bank_bg_2);
        }

        BankInfo bankInfo = listData.get(position);
        tvBankName.setText(bankInfo.bankCardName == null ? "" : bankInfo.bankCardName);
        tvBankNum.setText(bankInfo.cardNo == null ? "" : bankInfo.cardNo);
        // The row's tag carries its card, so the shared listener sends back whichever card was
        // tapped.
        rlBank.setTag(bankInfo);
        rlBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("bank", (Serializable) v.getTag());
                setResult(1, intent);
                finish();
            }
        });

        return convertView;
    }

    @Override
    public void netData() {
        mErrorViewUtil.showLoadding();
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().bankCardList(token), this, true, new HttpManage.ResultListener<Map<String, List<BankInfo>>>() {
            @Override
            public void success(Map<String, List<BankInfo>> stringListMap) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }

                // Empties the list in place, so the adapter keeps the same list object while the
                // fetched cards replace the old ones.
                listData.removeAll(listData);
                TextView tvText = (TextView) RefreshView.findViewById(R.id.ivText);
                listData.addAll(stringListMap.get("bankCardList"));
                Adapter.notifyDataSetChanged();

                // An empty result shows the retry message instead of the list; a non-empty one
                // hides the error view and shows the refresh-success text.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else {
                    mErrorViewUtil.close();
                    lvData.onAnimCompleted();
                    tvText.setText("刷新成功");
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                // On failure the error view covers the list only if no cards are loaded yet;
                // otherwise the previous cards stay visible.
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                } else {
                    mErrorViewUtil.close();
                }

            }
        });
    }

}
