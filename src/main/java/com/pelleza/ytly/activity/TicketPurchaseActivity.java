/*
 * Fills in a ticket order from the Ticket and TicketProject passed in the intent. The user picks
 * today, tomorrow or another date from TicketDateActivity, sets a ticket count and enters a
 * contact name and phone. mTicketProjectTime holds the one chosen date: each way of choosing sets
 * it, calls initTimeBg to reset all three date cells, and then outlines the chosen cell.
 * calculatingPrice turns that date and the count into the total. On pay the form is checked,
 * signNoteOrder is sent, and the returned orderId and amount open PayActivity. netTimeData and the
 * pay branch read both extras without null checks.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.model.TicketProject;
import com.pelleza.ytly.model.TicketProjectTime;
import com.pelleza.ytly.net.HttpManage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门票订单填写
 */
public class TicketPurchaseActivity extends BaseTitleActivity {

    TextView tvNowDay, tvReserveDay, tvScenicName, tvMoreDay, tvPrice1, tvPrice2, tvPrice3, tvYearOld, tvTotalPrice;
    LinearLayout llNowDay, llReserveDay;
    RelativeLayout rlMoreDate;
    EditText etTicketCollector, etPhone;
    Ticket mTicket;
    TicketProject mTicketProject;
    /**
     * Null until a date is picked. While null, the total stays at ￥0.00 and payment is blocked.
     */
    TicketProjectTime mTicketProjectTime;
    /**
     * Entries from the fetched dates whose date strings match today and tomorrow. Null means that
     * day has no entry, and it shows as not bookable.
     */
    TicketProjectTime TodayTime;
    TicketProjectTime Tomorrow;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_ticket_purchase;
    }

    @Override
    protected void initView() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        tvNowDay = (TextView) findViewById(R.id.tvNowDay);
        tvReserveDay = (TextView) findViewById(R.id.tvReserveDay);
        tvScenicName = (TextView) findViewById(R.id.tvScenicName);
        tvMoreDay = (TextView) findViewById(R.id.tvMoreDay);
        tvPrice1 = (TextView) findViewById(R.id.tvPrice1);
        tvPrice2 = (TextView) findViewById(R.id.tvPrice2);
        tvPrice3 = (TextView) findViewById(R.id.tvPrice3);
        tvYearOld = (TextView) findViewById(R.id.tvYearOld);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        rlMoreDate = (RelativeLayout) findViewById(R.id.rlMoreDate);
        llNowDay = (LinearLayout) findViewById(R.id.llNowDay);
        llReserveDay = (LinearLayout) findViewById(R.id.llReserveDay);
        etTicketCollector = (EditText) findViewById(R.id.etTicketCollector);
        etPhone = (EditText) findViewById(R.id.etPhone);
    }

    @Override
    protected void initDate() {
        setTitleDate("门票订单填写", R.mipmap.icon_back_white, 0);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        mTicket = (Ticket) intent.getSerializableExtra("mTicket");
        mTicketProject = (TicketProject) intent.getSerializableExtra("mTicketProject");
    }

    @Override
    protected void initViewDate() {
        // Tomorrow's label comes from adding one day to the same Calendar, which also handles
        // month and year rollovers.
        Calendar instance = Calendar.getInstance();
        DateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        tvNowDay.setText("今天 " + simpleDateFormat.format(new Date(instance.getTimeInMillis())));
        instance.add(Calendar.DATE, 1);
        tvReserveDay.setText("明天 " + simpleDateFormat.format(new Date(instance.getTimeInMillis())));

        if (mTicket != null) {
            tvScenicName.setText(mTicket.noteTitle == null ? "" : mTicket.noteTitle);
        }
        // Runs before the dates arrive, so both day cells first render as not bookable.
        // netTimeData renders them again on success.
        initTimeBg();
        netTimeData();
    }

    public void initViewTime() {
        // A missing entry, or an isOk of 1, greys the cell, shows not bookable and removes its
        // listener. Otherwise the price is shown in red, and the entry becomes the tag that
        // onTimeClickListener reads.
        if (TodayTime == null || TodayTime.isOk == 1) {
            llNowDay.setBackgroundResource(R.drawable.shape_rect_gray_r5);
            tvNowDay.setTextColor(getResources().getColor(R.color.textcolor2));
            tvPrice1.setTextColor(getResources().getColor(R.color.textcolor2));
            tvPrice1.setText("不可预订");
            llNowDay.setOnClickListener(null);
        } else {
            llNowDay.setBackgroundResource(R.drawable.shape_rect_gray_r5);
            tvNowDay.setTextColor(getResources().getColor(R.color.textcolor1));
            tvPrice1.setTextColor(Color.RED);
            tvPrice1.setText("￥" + TodayTime.projectMoney);
            llNowDay.setTag(TodayTime);
            llNowDay.setOnClickListener(onTimeClickListener);
        }

        if (Tomorrow == null || Tomorrow.isOk == 1) {
            llReserveDay.setBackgroundResource(R.drawable.shape_rect_gray_r5);
            tvReserveDay.setTextColor(getResources().getColor(R.color.textcolor2));
            tvPrice2.setTextColor(getResources().getColor(R.color.textcolor2));
            tvPrice2.setText("不可预订");
            llReserveDay.setOnClickListener(null);
        } else {
            llReserveDay.setBackgroundResource(R.drawable.shape_rect_gray_r5);
            tvReserveDay.setTextColor(getResources().getColor(R.color.textcolor1));
            tvPrice2.setTextColor(Color.RED);
            tvPrice2.setText("￥" + Tomorrow.projectMoney);
            llReserveDay.setTag(Tomorrow);
            llReserveDay.setOnClickListener(onTimeClickListener);
        }
    }

    View.OnClickListener onTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTicketProjectTime = (TicketProjectTime) v.getTag();
            // The reset must come before the outline: it clears the previous choice's outline, and
            // running it after would also wipe the new one.
            initTimeBg();
            v.setBackgroundResource(R.drawable.shape_rect_gray_r5_hollow);
            calculatingPrice();
        }
    };

    /**
     * Restores the unselected look of all three date cells. initViewTime also rebinds the today
     * and tomorrow listeners.
     */
    public void initTimeBg() {
        initViewTime();
        rlMoreDate.setBackgroundResource(R.drawable.shape_rect_gray_r5);
    }

    /**
     * 加一个人
     */
    public void onAddClick(View view) {
        // The ticket count exists only as text in tvYearOld. Adding has no upper bound here; the
        // maximum is checked at pay time.
        String strNumber = tvYearOld.getText().toString();
        int Number = Integer.parseInt(strNumber) + 1;
        tvYearOld.setText(Number + "");
        //价格计算
        calculatingPrice();
    }

    /**
     * 减一个人
     */
    public void onReduceClick(View view) {
        String strNumber = tvYearOld.getText().toString();
        int Number = Integer.parseInt(strNumber) - 1;
        // The count never drops below 1, so tapping minus at 1 leaves it at 1.
        if (Number < 1) {
            Number = 1;
        }
        tvYearOld.setText(Number + "");
        //价格计算
        calculatingPrice();
    }

    /**
     * 价格计算
     */
    public double calculatingPrice() {
        // Total is count times the chosen day's price, e.g. 3 tickets at "45.5" show ￥136.50. With
        // no date chosen it shows ￥0.00 and returns 0; a day without a price counts as 0.
        int numberPeople = Integer.parseInt(tvYearOld.getText().toString());
        // The returned total is also the fallback amount given to PayActivity when the server's
        // money value can't be parsed.
        if (mTicketProjectTime != null) {
            double price = numberPeople * (mTicketProjectTime.projectMoney == null ? 0 : Double.parseDouble(mTicketProjectTime.projectMoney));
            tvTotalPrice.setText(String.format("￥%.2f", price));
            return price;
        } else {
            tvTotalPrice.setText("￥0.00");
            return 0;
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.rlMoreDate) {
            // Request code 1 matches the check in onActivityResult.
            Intent intent = new Intent(this, TicketDateActivity.class);
            intent.putExtra("id", mTicket.noteId);
            intent.putExtra("projectId", mTicketProject.projectId);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.btnPay) {
            // The checks run in order and stop at the first failure: a date is chosen, a contact
            // name, a phone, then the count against the chosen date's limits.
            if (mTicketProjectTime == null) {
                showToast("请选择门票日期");
                return;
            }
            if (etTicketCollector.getText().length() == 0) {
                showToast("请输入联系人");
                return;
            }
            if (etPhone.getText().length() == 0) {
                showToast("请输入电话号码");
                return;
            }
            String strPeople = etTicketCollector.getText().toString();
            String strPhone = etPhone.getText().toString();
            int numberPeople = Integer.parseInt(tvYearOld.getText().toString());
            // For example, with maxLimitNum 5 and minLimitNum 2, a count of 6 or 1 is rejected
            // with a toast, while 2 to 5 is sent.
            if (numberPeople > mTicketProjectTime.maxLimitNum) {
                showToast("该日期一个账号最多购买" + mTicketProjectTime.maxLimitNum + "张");
                return;
            }
            if (numberPeople < mTicketProjectTime.minLimitNum) {
                showToast("该日期单人最少购买" + mTicketProjectTime.minLimitNum + "张");
                return;
            }

            netData(mTicket.noteId, mTicketProject.projectId, mTicketProjectTime.timeId, strPeople, strPhone, numberPeople);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data counts as a choice. Any other return keeps the current
        // selection.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            mTicketProjectTime = (TicketProjectTime) data.getSerializableExtra("TicketProjectTime");
            // The chosen date and its price replace the lowest upcoming price shown in this cell
            // before.
            tvMoreDay.setText(mTicketProjectTime.projectTime);
            tvPrice3.setTextColor(getResources().getColor(R.color.red));
            tvPrice3.setText(mTicketProjectTime.projectMoney == null ? "￥0.00" : "￥" + mTicketProjectTime.projectMoney);
            calculatingPrice();
            // The reset comes before the outline, so the more-dates cell stays outlined while
            // today and tomorrow go back to unselected.
            initTimeBg();
            rlMoreDate.setBackgroundResource(R.drawable.shape_rect_gray_r5_hollow);
        }
    }

    /**
     * 访问网络
     */
    public void netData(String noteId, String projectId, String timeId, String username, String userphone, int peopleNumber) {
        // Both callbacks cancel the dialog, so it closes whether the order succeeds or fails.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().signNoteOrder(token, noteId, projectId, timeId, username, userphone, peopleNumber), this, true, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (data != null) {
                    String orderId = data.get("orderId");
                    String money = data.get("money");
                    try {
                        // The server's money is used first. If it is missing or not a number,
                        // parseDouble throws and the locally computed total is used instead. If
                        // data is null, no payment screen opens.
                        PayActivity.startAction(TicketPurchaseActivity.this, 2, Double.parseDouble(money), orderId);
                    } catch (Exception e) {
                        PayActivity.startAction(TicketPurchaseActivity.this, 2, calculatingPrice(), orderId);
                    }
                }
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.cancel();
            }
        });
    }

    /**
     * On success, fills TodayTime, Tomorrow and the lowest upcoming price, then renders the day
     * cells again. On error nothing changes, so both days stay not bookable.
     */
    public void netTimeData() {
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().noteTimeDetail(token, mTicket.noteId, mTicketProject.projectId), this, false, new HttpManage.ResultListener<TicketProject>() {
            @Override
            public void success(TicketProject data) {
                if (data == null || data.projectTime == null) {
                    return;
                }
                List<TicketProjectTime> projectTime = data.projectTime;
                Map<String, TicketProjectTime> mapDate = new HashMap<>();
                Double Price = 0D;
                for (TicketProjectTime time : projectTime) {
                    // Keys are trimmed date strings that are later looked up with yyyy-MM-dd
                    // dates, so only entries in that form can match today or tomorrow.
                    mapDate.put(time.projectTime.trim(), time);
                    try {
                        Date parse = new SimpleDateFormat("yyyy-MM-dd").parse(time.projectTime);
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(parse);
                        // Keeps the lowest price among dates from today onward. Price starts at 0,
                        // and a 0 is replaced by the current price. Prices 50 then 30 give 50,
                        // then 30. Entries whose date or price fails to parse are skipped.
                        if (isGreaterToday(instance)) {
                            double projectMoney = Double.parseDouble(time.projectMoney);
                            Price = Price > projectMoney ? projectMoney : Price;
                            Price = Price == 0D ? projectMoney : Price;
                        }
                    } catch (Exception e) {

                    }
                }
                Calendar instance = Calendar.getInstance();
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                TodayTime = mapDate.get(simpleDateFormat.format(new Date(instance.getTimeInMillis())));
                instance.add(Calendar.DATE, 1);
                Tomorrow = mapDate.get(simpleDateFormat.format(new Date(instance.getTimeInMillis())));
                // If Price is still 0, no upcoming date had a price, so the more-dates price is
                // left blank.
                if (Price == 0D) {
                    tvPrice3.setTextColor(getResources().getColor(R.color.textcolor3));
                    tvPrice3.setText("");
                } else {
                    tvPrice3.setTextColor(getResources().getColor(R.color.red));
                    tvPrice3.setText(String.format("￥%.2f", Price));
                }
                initViewTime();
            }

            @Override
            public void error(int code, String msg) {
            }
        });
    }

    /**
     * True when the given date is today or later; the year is compared first, then the day of the
     * year. If today is day 100, day 100 or 101 of the same year gives true, day 99 gives false,
     * and any day of a later year gives true.
     */
    public boolean isGreaterToday(Calendar calendar) {
        Calendar mCalendar = Calendar.getInstance();
        if (mCalendar.get(Calendar.YEAR) > calendar.get(Calendar.YEAR))
            return false;
        else if (mCalendar.get(Calendar.YEAR) < calendar.get(Calendar.YEAR))
            return true;
        else
            return (mCalendar.get(Calendar.DAY_OF_YEAR) <= calendar.get(Calendar.DAY_OF_YEAR));
    }

}
