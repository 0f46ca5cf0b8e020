/*
 * Wallet screen that shows the balance, the points and a short list of income and expense records.
 * The list can be filtered by type through a drop-down dialog. isBusiness comes from the launching
 * intent and drives three things: the account flag (1 or 0) sent in both requests, the main
 * button's label, and where that button leads. netGetMoney fills the money field and redraws the
 * header. netData replaces listData and notifies mAdapter. The inner Adapter reads listData
 * directly. Both requests show or cancel the shared mLoadDialog. Returning from the withdrawal
 * screen with result code 2 reloads both.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.ListUnderViewDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.IncomeAndExpenditure;
import com.pelleza.ytly.model.IncomeAndExpenditurePage;
import com.pelleza.ytly.net.HttpManage;

import java.util.List;
import java.util.Map;

public class MyMoneyActivity extends BaseTitleActivity {

    /**
     * Defaults to false when the intent carries no extra.
     */
    boolean isBusiness=false;
    ListView lvData;
    TextView tvMoney,tvType,tvIntegral;
    Button bt_forward;
    RelativeLayout llFunction;
    /** 下拉选择view下面的分隔线，用于锁定悬浮框位置 */
    View viewDiving;
    /**
     * The selected index is sent as the type filter, so the array order matters: 0 is "全部", 1 is
     * "收入", 2 is "支出".
     */
    String[] strType={"全部","收入","支出"} ;
    /** 记录所有的收支数据 **/
    List<IncomeAndExpenditure> listData;
    /**所选的状态**/
    int type=0;
    /**
     * Created in initViewDate before any request runs, so the success callbacks always have an
     * adapter to notify.
     */
    Adapter mAdapter;
    /**  积分 **/
    int score;
    /**  钱包余额 **/
    double money;
    @Override
    protected void initView() {
        lvData=(ListView)findViewById(R.id.lvData);
        tvMoney=(TextView)findViewById(R.id.tvMoney);
        tvType=(TextView)findViewById(R.id.tvType);
        bt_forward=(Button)findViewById(R.id.bt_forward);
        llFunction=(RelativeLayout)findViewById(R.id.llFunction);
        viewDiving=findViewById(R.id.viewDiving);
        tvIntegral=(TextView)findViewById(R.id.tvIntegral);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Read before the views are filled, because initMoneyView and both requests depend on it.
        isBusiness=intent.getBooleanExtra("isBusiness",false);
    }

    @Override
    protected void initDate() {

    }

    /**
     * initMoneyView runs first with money still 0, and the wallet request redraws the header once
     * it returns.
     */
    @Override
    protected void initViewDate() {
        //设置标题颜色和文字
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("我的钱包", R.mipmap.icon_back_white,0);
        //实例化listview适配器对象
        mAdapter=new Adapter();
        lvData.setAdapter(mAdapter);
        //初始化操作
        initMoneyView();
        netGetMoney();
        netData();
    }
    public void initMoneyView(){
        // For example, money 35.5 shows as "35.50", without a currency sign.
        tvMoney.setText(String.format("%.2f",money));
        // The points text comes from the cached login user, not from a request made on this
        // screen.
        tvIntegral.setText("积分："+ mMainApplication.getLoginUser().score);
        // Business accounts get a withdraw label and other accounts a recharge label; onClick
        // branches the same way.
        bt_forward.setText(isBusiness?"提现":"充值");

    }
    public void onClick(View view){
        if (view.getId()==R.id.bt_forward){
            if(isBusiness){
                // The current balance is passed to the withdrawal screen. Request code 2 pairs
                // with the check in onActivityResult.
                Intent intent = new Intent(MyMoneyActivity.this, PutForwardActivity.class);
                intent.putExtra("money",money);
                startActivityForResult(intent, 2);
            }else{
                RechargeActivity.startAction(MyMoneyActivity.this);
            }

        }else if (view.getId()==R.id.llMoreType){
           showTypeDialog();
        }else if(view.getId()==R.id.tvMore){
            // isBusiness is always passed along, so the full list activity never falls back to its
            // own default.
            Intent intent = new Intent(this, MyMoneyTitleListActivity.class);
            intent.putExtra("isBusiness",isBusiness);
            startActivity(intent);
        }else if(view.getId()==R.id.rlIntegral||view.getId()==R.id.tvIntegralDetail){
            startActivity(new Intent(this, IntegralListActivity.class));
        }
    }
    /**
     * 显示状态筛选列表对话框
     */
    public void showTypeDialog(){
        // The dialog is shown anchored to viewDiving, so it opens just under the filter bar.
        ListUnderViewDialog dialog =new ListUnderViewDialog();
        dialog.setStringAdapter(new BaseDialogFragment.StringAdapter() {

            @Override
            public int getCount() {
                return strType.length;
            }

            @Override
            public String getItemString(int position) {
                return strType[position];
            }

            @Override
            public void onClick(int position) {
                // Picking an entry updates the label and the filter, then reloads. The load dialog
                // shown here is cancelled by netData's callbacks.
                tvType.setText(strType[position]);
                type=position;
                mLoadDialog= LoadDialog.showDialog(MyMoneyActivity.this,"正在获取数据");;
                MyMoneyActivity.this.netData();
            }

            @Override
            public void dismiss() {

            }
        });
        dialog.showView(getSupportFragmentManager(),"",viewDiving);
    }

    /**
     * 接收从子界面传过来的数据
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 传过来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2: the request code from the withdrawal launch and a result code of 2
        // from that screen. Other returns leave the data as it is.
        if(requestCode==2&&resultCode==2){
            netData();
            netGetMoney();
        }
    }

    /**
     * 加载钱包数据
     */
    public void netGetMoney(){
        // The dialog is cancelled in both success and error, so it never outlives the request.
        mLoadDialog= LoadDialog.showDialog(MyMoneyActivity.this,"正在获取数据");
        HttpManage.request(HttpManage.createApi().myWallet(mMainApplication.getToken(),isBusiness?1:0), MyMoneyActivity.this, true, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                String moneyText = map.get("money");
                // A missing or non-numeric money value, whether null or text that cannot be
                // parsed, throws here, and the balance falls back to 0.
                try {
                    money=Double.parseDouble(moneyText);
                } catch (Exception e) {
                    money=0;
                }
                initMoneyView();
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.cancel();
            }
        });

    }
    /**
     * 按所选类型加载收支明细数据
     */
    public void netData(){
        // Always asks for page 1 with up to 20 records, using the current type filter. There is no
        // paging on this screen; the full list is on MyMoneyTitleListActivity.
        HttpManage.request(HttpManage.createApi().IncomeAndExpenditure(mMainApplication.getToken(),type,isBusiness?1:0,1,20), MyMoneyActivity.this, false, new HttpManage.ResultListener<IncomeAndExpenditurePage>() {
            @Override
            public void success(IncomeAndExpenditurePage recordPage) {
                // A null page keeps the previous list. Otherwise detailList replaces it, even if
                // that list is null.
                if(recordPage!=null){
                    listData=recordPage.detailList;
                }
                //刷新列表
            mAdapter.notifyDataSetChanged();
            // Null-checked because the very first netData call runs without a dialog of its own.
            if(mLoadDialog!=null){
                mLoadDialog.cancel();
            }
        }

        @Override
        public void error(int code, String msg) {
            if(mLoadDialog!=null){
                mLoadDialog.cancel();
            }
        }
        });
    }
    /**
     * 获取activity布局文件ID
     * @return 布局ID
     */
    @Override
    protected int getLayoutID() {
        return R.layout.my_mony;
    }
    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An empty list until the first successful response.
            if(listData==null)return 0;
            return listData.size();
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
                convertView= LayoutInflater.from(MyMoneyActivity.this).inflate(R.layout.item_my_mony,null);
            }
            TextView itemType=(TextView)convertView.findViewById(R.id.tvType);
            TextView tvItemTime=(TextView)convertView.findViewById(R.id.tvTime);
            TextView tvTradeType=(TextView)convertView.findViewById(R.id.tvTradeType);
            TextView tvMoney=(TextView)convertView.findViewById(R.id.tvMoney);
            IncomeAndExpenditure incomeAndExpenditure=listData.get(position);
            // The first label is the same fixed text on every row.
            itemType.setText("收支类型");
            tvItemTime.setText(incomeAndExpenditure.payTime==null?"":incomeAndExpenditure.payTime);
            tvTradeType.setText(incomeAndExpenditure.tradeType==null? "" :incomeAndExpenditure.tradeType);
            // Only type 1 is shown as income with "+"; any other type gets "-". For example, type
            // 2 with money "50.00" shows "-50.00".
            String sign =incomeAndExpenditure.type==1?"+":"-";
            // A null money field shows as "-0" or "+0", not as an empty string.
            tvMoney.setText(sign+(incomeAndExpenditure.money==null?"0":incomeAndExpenditure.money));
            return convertView;
        }
    }
}
