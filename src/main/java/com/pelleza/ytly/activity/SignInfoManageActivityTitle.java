/*
 * Shows the user's saved sign-up entries in a pull-to-refresh list and, when opened in select
 * mode, lets the user tick entries and hand them back to the caller. netData fetches the whole
 * list each time onStart runs and again after the editor returns result code 1; its success
 * callback replaces or appends to listData and drives the list's completion animations and
 * empty-state overlay. One click listener serves each row's edit icon, default radio and, in
 * select mode, row container, and reads the tapped SignInfo from the view's tag. Ticked entries
 * live in mapSelectSign, keyed by commInfoId. While it is non-empty the title's right button reads
 * "确定" instead of "新增", and onRightClick returns the selection instead of opening the editor.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.SignInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInfoManageActivityTitle extends BaseTitleListActivity  {

    /**
     * Rows behind the adapter; stays null until the first successful fetch, which is why getCount
     * maps null to 0.
     */
    List<SignInfo> listData;
   boolean isSelect;

    /**
     * Created lazily on the first tick and keyed by commInfoId, so a tick survives row recycling
     * and tapping the same entry twice removes it.
     */
    Map<String, SignInfo> mapSelectSign;
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Read before the rows are bound, because getView uses it to decide whether to show the
        // checkbox and wire the row container.
        isSelect=intent.getBooleanExtra("isSelect",false);
    }

    @Override
    protected void initViewDate() {
        // The 5dp gap is used for the divider height and for the top and bottom padding;
        // clipToPadding false lets rows scroll through that padding.
        int gap= DensityUtil.dip2px(this,5);
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView)lvData.RefreshView).setDividerHeight(gap);
        ((ListView)lvData.RefreshView).setPadding(0,gap,0,gap);
        ((ListView)lvData.RefreshView).setClipToPadding(false);
        setTitleDate("常用报名信息",0,"新增");
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Refetches every time the activity becomes visible, so edits made elsewhere appear on
        // return; page is not reset here.
        netData();
    }

    View.OnClickListener itemClick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.ivEdit){
              // Opens the editor on the tapped entry with request code 1, matching the check in
              // onActivityResult.
              Intent intent=new Intent(SignInfoManageActivityTitle.this, EditSignInfoActivity.class);
              intent.putExtra("mSignInfo",(Serializable)v.getTag());
              startActivityForResult(intent,1);
            }else if(v.getId()==R.id.llEnrolment){
                SignInfo mSignInfo= (SignInfo) v.getTag();
                if(mSignInfo==null){
                    return;
                }
                if(mapSelectSign==null){
                    mapSelectSign=new HashMap<>();
                }

                // Toggle example: tap entry A and the map becomes {A} and the title shows "确定";
                // tap A again and it is removed, size drops to 0 and the title returns to "新增".
                if(mapSelectSign.get(mSignInfo.commInfoId)==null){
                    mapSelectSign.put(mSignInfo.commInfoId,mSignInfo);
                }else {
                    mapSelectSign.remove(mSignInfo.commInfoId);
                }
                if(mapSelectSign.size()==0){
                    setTitleDate("常用报名信息",0,"新增");
                }else {
                    setTitleDate("常用报名信息",0,"确定");
                }
                // Redraws so getView re-derives every checkbox from the map.
                Adapter.notifyDataSetChanged();

            } else if(v.getId()==R.id.cbDefault){
                SignInfo mSignInfo= (SignInfo) v.getTag();
                // Only an entry that is not yet default sends a request; tapping the current
                // default does nothing.
                if(mSignInfo.isDefault==0) {
                    net_addUpdate(mSignInfo);
                }
            }
        }
    };

    @Override
    public int getCount() {
        // getItem and getItemId return placeholders; getView reads listData by position directly.
        return listData==null?0:listData.size();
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
            convertView= LayoutInflater.from(this).inflate(R.layout.my_setup_apply_item,null);
        }
        CheckBox cbSelect=convertView.findViewById(R.id.cbSelect);
        TextView tvName= convertView.findViewById(R.id.tvName);
        TextView tvDefault=convertView.findViewById(R.id.tvDefault);
        TextView tvSex=convertView.findViewById(R.id.tv_sex);
        TextView tvPhone=convertView.findViewById(R.id.tv_phone);
        TextView tvIdCard=convertView.findViewById(R.id.tv_idCard);
        ImageView ivEdit= convertView.findViewById(R.id.ivEdit);
        LinearLayout llEnrolment=convertView.findViewById(R.id.llEnrolment);
        RadioButton cbDefault=convertView.findViewById(R.id.cbDefault);
        SignInfo mSignInfo=listData.get(position);

        tvName.setText(mSignInfo.userName==null?"":mSignInfo.userName);
        tvPhone.setText(mSignInfo.userPhone==null?"手机号:":"手机号:"+mSignInfo.userPhone);
        tvSex.setText(mSignInfo.sex==1?"性别:男":"性别:女");
        tvIdCard.setText(mSignInfo.userIdCard==null?"身份证:":"身份证:"+mSignInfo.userIdCard);
        // Rows are recycled, so visibility and check state are reset on every bind and only
        // restored in select mode.
        cbSelect.setVisibility(View.GONE);
        cbDefault.setChecked(mSignInfo.isDefault==1);

        ivEdit.setTag(mSignInfo);
        cbDefault.setTag(mSignInfo);
        ivEdit.setOnClickListener(itemClick);
        cbDefault.setOnClickListener(itemClick);

        if(isSelect){
            llEnrolment.setTag(mSignInfo);
            llEnrolment.setOnClickListener(itemClick);

            cbSelect.setVisibility(View.VISIBLE);
            // Cleared first because a recycled row may still carry the previous entry's check.
            cbSelect.setChecked(false);
            if(mapSelectSign!=null) {
                if (mapSelectSign.get(mSignInfo.commInfoId) != null) {
                    cbSelect.setChecked(true);
                }
            }
        }


        return convertView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The editor reports a change with result code 1; page is reset to 0 so the success
        // callback takes the replace branch instead of appending.
        if(resultCode==1){
            page=0;
            netData();
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // With nothing ticked the right button acts as "add" and opens a blank editor.
        if(mapSelectSign==null || mapSelectSign.size()==0) {
            startActivityForResult(new Intent(this, EditSignInfoActivity.class), 1);
        }else {

                // Copies the ticked entries into a list; their order follows HashMap iteration,
                // not the on-screen order.
                List<SignInfo> data=new ArrayList<>();
                for(String id:mapSelectSign.keySet()){
                    data.add(mapSelectSign.get(id));
                }
            Intent i=new Intent();
            i.putExtra("SignInfo",(Serializable) data);
            // Result code 1 with the "SignInfo" extra carries the selection back to the caller.
            setResult(1,i);
            finish();

        }
    }

    //网络
    @Override
    public void netData() {
        String token=mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().userCommInfo(token), this, true, new HttpManage.ResultListener<Map<String,List<SignInfo>>>() {
            @Override
            public void success(final Map<String,List<SignInfo>> data) {
                if(listData==null){
                    listData=new ArrayList<>();
                }

                TextView ivText;
                // Page 0 means a full refresh: the list is emptied and the status text comes from
                // the header view; other pages use the footer view.
                if(page==0){
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivText= RefreshView.findViewById(R.id.ivText);
                }else {
                    ivText=LoadView.findViewById(R.id.ivText);

                }
                mErrorViewUtil.close();
                // A response without "commInfoList" leaves the list as it is.
                if(data.get("commInfoList")!=null) listData.addAll(data.get("commInfoList"));
                Adapter.notifyDataSetChanged();
                if(listData.size()==0){
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else {
                    //刷新  或者  拉取结果为空
                    if(page==1 || data.get("commInfoList")==null || data.get("commInfoList").size()==0){
                        String text=page==1?"刷新成功":"没有更多数据";
                        lvData.onAnimCompleted();
                        ivText.setText(text);
                    }else {
                        lvData.onCompleted();
                    }
                }
            }

            @Override
            public void error(int errorCode, String message) {
                lvData.onAnimCompleted();
                // The error overlay appears only when there is nothing to show; rows that are
                // already loaded stay visible.
                if(listData==null || listData.size()==0){
                    mErrorViewUtil.showError(message);
                }


            }
        });
    }

    //删除地址数据
    public void net_delete(final Address mAddress) {
        mLoadDialog=LoadDialog.showDialog(this,"正在请求",null);
        String token=mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().delAddress(token,mAddress.addressId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(final FunctionType data) {
                if(mLoadDialog!=null) {
                    mLoadDialog.cancel();
                }

                // Removes the passed object from listData by equality and redraws; the dialog is
                // cancelled on both outcomes.
                listData.remove(mAddress);
                Adapter.notifyDataSetChanged();
                showToast("删除成功");
            }

            @Override
            public void error(int errorCode, String message) {
                if(mLoadDialog!=null){
                    mLoadDialog.cancel();
                }
            }
        });
    }

    //设为默认报名信息
    public void net_addUpdate(final SignInfo mSignInfo) {
        mLoadDialog=LoadDialog.showDialog(this,"正在请求",null);
        String token=mMainApplication.getToken();
        // Sends the entry's current fields with the default flag set to 1.
        HttpManage.request(HttpManage.createApi().editUserCommInfo(token,mSignInfo.commInfoId,mSignInfo.userName,mSignInfo.userPhone,mSignInfo.userIdCard,mSignInfo.sex,1), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(final FunctionType data) {

                mLoadDialog.dismiss();
                // Updates locally instead of refetching: marks this entry and clears the flag on
                // every other entry with a different commInfoId.
                mSignInfo.isDefault=1;
                for(SignInfo other:listData){
                    if(!other.commInfoId.equals(mSignInfo.commInfoId)){
                        other.isDefault=0;
                    }
                }
                Adapter.notifyDataSetChanged();
            }

            @Override
            public void error(int errorCode, String message) {
                // Redraws on failure so the radio returns to the state held in isDefault.
                Adapter.notifyDataSetChanged();
                mLoadDialog.dismiss();
            }
        });
    }

}
