/*
 * Lets the logged-in user edit their avatar, nickname and signature and shows their masked phone
 * number and VIP label. The avatar flow runs through the source dialog, then a camera or gallery
 * result, then a crop result, and then an upload; imageFile carries the photo file between these
 * steps. The upload's returned key is stored in headKey and is later sent by the title's submit
 * button together with the nickname and signature. Permission results retry the camera or gallery
 * action once access is granted.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.ListDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.FileRequestBody;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.PhotoUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 有头像昵称的个人信息
 */
public class PersonalInformationActivity extends BaseTitleActivity {
    //这是userInfo中要修改的东西
     ImageView ivUserImgae; //头像
     EditText etUserName; //昵称
     EditText etSignature; //签名
     TextView tvPhone; //手机号
     TextView tvVip; //vip
     /**
      * Recreated on each avatar tap; its adapter offers camera or gallery.
      */
     ListDialog listDialog;
     /**
      * Set by a successful upload; the image shown comes from the same map entry.
      */
     String headUrl; //上传后图片的url
     /**
      * Stays null until an upload succeeds, so a submit that keeps the current avatar passes null
      * as the icon key.
      */
     String headKey; // 上传的key（用于提交）
    /**
     * Shared across the photo steps: the camera's target file, then replaced by the cropped file
     * that request 170 uploads.
     */
    File imageFile;


    @Override
    protected int getLayoutID() {
        return R.layout.activity_personal_information;
    }

    @Override
    protected void initView() {
        ivUserImgae=(ImageView)findViewById(R.id.ivUserImgae);
        etUserName=(EditText)findViewById(R.id.etUserName);
        etSignature=(EditText)findViewById(R.id.etSignature);
        tvPhone=(TextView)findViewById(R.id.tvPhone);
        tvVip=(TextView)findViewById(R.id.tvVip);
    }

    @Override
    protected void initDate() {

    }

    @Override
     protected void initViewDate() {
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("个人信息", R.mipmap.icon_back_white, "提交");
        initUserView();
    }

    /**
     * 初始化个人信息
     */
    public void initUserView(){
        // The user is dereferenced without a check, so this screen assumes someone is logged in.
        UserInfo userInfo=mMainApplication.getLoginUser();
        GlideUtil.loadCircular(this,ivUserImgae,userInfo.iconUrl);//显示头像
        if(userInfo.userName!=null){
            etUserName.setText(userInfo.userName);//显示名称
        }
        if(userInfo.underwrite!=null){
            etSignature.setText(userInfo.underwrite);//显示签名
        }
        if(userInfo.phone!=null) {
            String phone=userInfo.phone;
            // Masks the middle four digits of any 11-digit run, e.g. 13812345678 becomes
            // 138****5678; shorter numbers are shown unchanged.
            phone=phone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
            tvPhone.setText(phone);//手机号
        }
        // A level with no label gives null, which is shown as empty text.
        String vipLevel = UserInfo.getVip(userInfo.vipLevel);
        tvVip.setText(vipLevel==null?"":vipLevel);//会员
    }

    /**
     * 点击事件 设置头像，跳转 修改手机号
     * @param v
     */
    public void onClick(View v){
        if(v.getId()==R.id.rlUserImage){//设置头像
            // 弹出选择拍照或相册的列表
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        }else if(v.getId()==R.id.rlPhone){//修改手机号
            Intent intent = new Intent(this, UpdatePhoneActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the masked number reflects the stored
        // login user again, e.g. after returning from the phone screen opened in onClick.
        UserInfo userInfo=mMainApplication.getLoginUser();
        if(userInfo.phone!=null) {
            String phone=userInfo.phone;
            phone=phone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
            tvPhone.setText(phone);//手机号
        }
    }

    /**
     * 提交按钮
     *
     * @param view
     */
    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // An avatar is required: either a new upload (headKey) or an existing icon URL on the
        // login user.
        if (headKey == null&&mMainApplication.getLoginUser().iconUrl==null) {
            showToast("请设置头像");
            return;
        }
        // Whitespace-only nicknames are rejected; the signature is neither trimmed nor required
        // and may be empty.
        if(etUserName.getText().toString().trim().length()==0){
            showToast("请输入昵称");
            return;
        }

            String userName=etUserName.getText().toString().trim();
            String underWrite=etSignature.getText().toString();
            net_upDataMyData(headKey,userName,underWrite);


    }

    /**
     * 选择头像来源：拍照或相册
     */
    BaseDialogFragment.StringAdapter stringAdapter = new BaseDialogFragment.StringAdapter() {

        @Override
        public int getCount() {
            // pickOptions is declared below, but as an instance field it is set when the adapter
            // is built, before any call to getCount.
            return pickOptions.length;
        }

        String[] pickOptions = {"拍照", "相册"};

        @Override
        public String getItemString(int position) {
            return pickOptions[position];
        }

        @Override
        public void onClick(int position) {
            // Position 0 is the camera; every other position opens the gallery.
            if (position == 0) {
                // The returned file is where the camera writes, and is checked when request 168
                // returns.
                imageFile = PhotoUtil.doTakePhoto(PersonalInformationActivity.this);
            } else {
                PhotoUtil.doPickPhotoFromGallery(PersonalInformationActivity.this);
            }
        }

        @Override
        public void dismiss() {

        }
    };


    /**
     * 接受activity返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 168: //拍照返回
                // A cancelled capture leaves no file, so nothing is cropped.
                if (imageFile == null || !imageFile.exists()) {
                    return;
                }
                if (imageFile != null) {
                    // imageFile now points at the crop output, so request 170 uploads the cropped
                    // image, not the raw photo.
                    imageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(imageFile));
                }
                break;
            case 169: //相册返回
                /**
                 * 选择照片方式的裁剪图片
                 */
                if (data == null) {
                    return;
                }

                // Resolves the picked image's path from the returned intent; if that file is
                // missing, imageFile keeps its previous value and no crop starts.
                String filePath = PhotoUtil.getNoCropPath(this, data);
                File noPhotoFile = new File(filePath);

                if(noPhotoFile.exists()){
                    imageFile = PhotoUtil.doCropPhoto(this,Uri.fromFile(noPhotoFile));
                }
                break;

            case 170:
                //裁剪完成后上传图片
                if (resultCode == RESULT_OK && imageFile != null) {
                    net_uploadImage(imageFile);
                }
                break;
        }

    }

    /**
     * 处理权限返回数据
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 171) { //相机权限
            // Only the first grant result is read; on a grant the same action the dialog started
            // is run again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imageFile = PhotoUtil.doTakePhoto(this);

            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        } else if (requestCode == 172) { //读取文件权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtil.doPickPhotoFromGallery(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用读取文件权限，将无法完成后续操作");
            }
        }
    }

    /**
     * 图片上传
     *
     * @param file 上传文件
     */
    public void net_uploadImage(File file) {
        mLoadDialog = LoadDialog.showDialog(this, "正在上传图片", null);
        HttpManage.UpLoadResultListener<Map<String, String>> uploadResultListener = new HttpManage.UpLoadResultListener<Map<String, String>>() {
            @Override
            public void onLoading(final long contentLength, final long bytesWritten) {
                // The empty Observable only completes, and observeOn delivers that completion on
                // the main thread, so the dialog update runs there whatever thread reports
                // progress.
                Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Percent of bytes sent, e.g. 512 of 2048 bytes gives 25.
                                int currentProgress = (int) (bytesWritten * 1.0 / contentLength * 100);
                                //进行ui操作
                                mLoadDialog = LoadDialog.showDialog(PersonalInformationActivity.this, "正在上传图片：" + currentProgress + "%", mLoadDialog);
                            }
                        })
                        .subscribe();
            }

            @Override
            public void success(Map<String, String> map) {

                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                // Shows the new avatar and keeps its url and key; the key is what submit sends as
                // the icon.
                GlideUtil.loadCircular(PersonalInformationActivity.this,ivUserImgae,map.get("url"));
                headUrl = map.get("url");
                headKey = map.get("key");
            }

            @Override
            public void error(int code, String message) {
                // On failure only the dialog closes; the previous headKey, if any, is kept.
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
            }
        };
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        // Wraps the raw file body together with the same listener that is also given to
        // HttpManage.request below.
        FileRequestBody<Map<String, String>> fileRequestBody = new FileRequestBody<>(requestBody, uploadResultListener);
        // Sent as form field "file"; ".jpg" is appended to the file name, so "crop" becomes
        // "crop.jpg".
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName() + ".jpg", fileRequestBody);
        HttpManage.request(HttpManage.createApi().uploadFile(filePart), this, true, uploadResultListener);
    }

    /**
     *  修改用户信息提交
     */
    public void net_upDataMyData(String iconKey,String userName,String underwrite) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        String token = mMainApplication.getToken();
        HttpManage.ResultListener<FunctionType> resultListener = new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType result) {
                //修改成功
                showToast("修改成功");
                // The activity closes only on success; on error the dialog closes and the user can
                // edit and submit again.
                mLoadDialog.cancel();
                finish();
            }

            @Override
            public void error(int code, String desc) {
                mLoadDialog.cancel();
            }
        };
        HttpManage.request(HttpManage.createApi().upDataMyData(token,iconKey,userName,underwrite), this, true, resultListener);
    }
}
