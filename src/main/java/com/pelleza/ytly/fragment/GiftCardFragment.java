/*
 * Gift-card screen that binds two text links, two price labels and one action button from its
 * layout. Clicks on the links and the button all go to this fragment's single listener. Its only
 * state is the mode integer, which sets the button label when the views are bound.
 */
package com.pelleza.ytly.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;

public class GiftCardFragment extends BaseFragmnet implements View.OnClickListener {

    TextView tvAddGiftCard;//添加礼品卡
    TextView tvGiftOrderCard;//礼品卡订单
    Button btnRecharge;
    TextView tvPrice2;//充值金额
    TextView tvPrice1;//人脉币


    //标记状态  充值界面还是购买界面  0是充值  1是购买
    int type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gift_card;
    }


    /**
     * Call this before the views are bound. The label is read only once, in initViewDate, so a
     * later call does not relabel the button.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initView(View view) {
        tvAddGiftCard = (TextView) view.findViewById(R.id.tvAddGiftCard);
        tvGiftOrderCard = (TextView) view.findViewById(R.id.tvGiftOrderCard);
        tvPrice2 = (TextView) view.findViewById(R.id.tvPrice2);
        tvPrice1 = (TextView) view.findViewById(R.id.tvPrice1);
        btnRecharge = (Button) view.findViewById(R.id.btnRecharge);

    }

    @Override
    public void initViewDate(View view) {
        // Only 0 gives the recharge label; 1 or any other value gives the purchase label.
        btnRecharge.setText(type == 0 ? "充值" : "购买");
        tvAddGiftCard.setOnClickListener(this);
        tvGiftOrderCard.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddGiftCard:

                break;
            case R.id.tvGiftOrderCard:

                break;
            case R.id.btnRecharge:

                break;
        }
    }
}
