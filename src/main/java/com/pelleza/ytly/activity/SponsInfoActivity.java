/*
 * Edits the logged-in organizer's profile: logo, name and synopsis. initUserView fills the fields
 * from the application's login sponsor and masks the phone number. Tapping the logo row opens a
 * two-option dialog. The camera result (168) and the gallery result (169) both go through a crop
 * (170), and the cropped file is uploaded, which stores headUrl and headKey. The title's right
 * button validates the fields and submits the name, headKey and synopsis, then finishes on
 * success. Because headKey is set only by a finished upload, a new logo must be uploaded before
 * submitting for it to be sent.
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
import com.pelleza.ytly.model.SponsInfo;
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

public class SponsInfoActivity extends BaseTitleActivity {
    @Override
    protected int getLayoutID() {
        return R.layout.activity_spons_information;
    }

    ImageView ivSponsorImgae;
    EditText etSponsorName,etSponsorSynopsis;
    TextView tvPhone,tvAuthentication;
    ListDialog listDialog;
    @Override
    protected void initDate() {

    }

    @Override
    protected void initView() {
        ivSponsorImgae=findViewById(R.id.ivSponsorImgae);
        etSponsorName=findViewById(R.id.etSponsorName);
        etSponsorSynopsis=findViewById(R.id.etSponsorSynopsis);
        tvPhone=findViewById(R.id.tvPhone);
        tvAuthentication=findViewById(R.id.tvAuthentication);
    }

    @Override
    protected void initViewDate() {
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("主办方信息",R.mipmap.icon_back_white,"提交");
        initUserView();
    }

    public void initUserView(){
        // With no logged-in sponsor the fields stay empty.
        SponsInfo mSponsInfo=mMainApplication.getLoginSpons();
        if(mSponsInfo==null){
            return;
        }
        GlideUtil.loadCircular(this,ivSponsorImgae,mSponsInfo.sponsLogo);
        if(mSponsInfo.sponsName!=null) {
            etSponsorName.setText(mSponsInfo.sponsName);
        }
        if(mSponsInfo.sponsSignature!=null){
            etSponsorSynopsis.setText(mSponsInfo.sponsSignature);
        }
        if(mSponsInfo.sponsPhone!=null){
            // Masks the middle four digits of a 3+4+4 digit run, e.g. "12345678901" becomes
            // "123****8901"; text without such a run is shown unchanged.
            String phone = mSponsInfo.sponsPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            tvPhone.setText(phone);
        }
        // Verification status comes from the login user, not the sponsor; 0 shows the unverified
        // text.
        if(mMainApplication.getLoginUser().authentication==0){
            tvAuthentication.setText("未认证");
        }else {
            tvAuthentication.setText("已认证");
        }

    }

    public void onClick(View v){
        if(v.getId()==R.id.rlSponsorImage){
            // A new dialog is built on each tap and shares the stringAdapter below.
            listDialog=new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(),"");
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);

        // A logo is required: either a freshly uploaded key or a logo the sponsor already has.
        if(headKey==null && mMainApplication.getLoginSpons().sponsLogo==null){
            showToast("请设置主办方logo");
            return;
        }
        if(etSponsorName.getText().toString().trim().length()==0){
            showToast("请输入主办方名称");
             return;
        }
        String sponsName=etSponsorName.getText().toString().trim();
        // The synopsis is sent untrimmed and may be empty; headKey stays null when the logo was
        // not changed.
        String Signature=etSponsorSynopsis.getText().toString();
        changeSponsInfo(sponsName,headKey,Signature);
    }

    /**
     * Order matters: onClick maps index 0 to the camera and any other index to the gallery.
     */
    String[] pickOptions={"拍照","相册"};
    BaseDialogFragment.StringAdapter stringAdapter=new BaseDialogFragment.StringAdapter() {
        @Override
        public int getCount() {
            return pickOptions.length;
        }

        @Override
        public String getItemString(int position) {
            return pickOptions[position];
        }

        @Override
        public void onClick(int i) {
            if(i==0){
                // Keeps the camera's target file so the 168 result can find it.
                ImageFile= PhotoUtil.doTakePhoto(SponsInfoActivity.this);
            }else {
                PhotoUtil.doPickPhotoFromGallery(SponsInfoActivity.this);
            }
        }

        @Override
        public void dismiss() {

        }
    };

    /**
     * Shared across the steps: it is first the camera target, then the crop output, then the file
     * that is uploaded.
     */
    File ImageFile;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 168://照相
                // The camera branch checks that the file exists rather than checking resultCode;
                // cropping replaces ImageFile with the crop output.
                if(ImageFile!=null && ImageFile.exists()){
                    if (ImageFile != null) {
                        ImageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(ImageFile));
                    }

                }
                break;
            case 169: {//相册
                // A cancelled gallery pick returns no data.
                if(data==null){
                    return;
                }
                String pickedPath=PhotoUtil.getNoCropPath(this,data);
                File mFile=new File(pickedPath);
                if(mFile.exists()) {
                    ImageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(mFile));
                }
                break;
            }
            case 170: {//剪切后返回的图片
                // Only a successful crop with an output file starts the upload.
                if(resultCode == RESULT_OK && ImageFile!=null) {
                    net_uploadImage(ImageFile);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 171 (camera) and 172 (storage) retry the same action once permission is
        // granted.
        if (requestCode == 171) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageFile = PhotoUtil.doTakePhoto(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        }else if(requestCode==172){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtil.doPickPhotoFromGallery(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用读取文件权限，将无法完成后续操作");
            }
        }
    }

    //上传图片
    String headUrl,headKey;
    public void net_uploadImage(File imageFile){
        mLoadDialog=LoadDialog.showDialog(this,"正在上传图片",null);

        HttpManage.UpLoadResultListener listener=new HttpManage.UpLoadResultListener<Map<String,String>>() {
            @Override
            public void success(Map<String,String> data) {
                if(mLoadDialog!=null){
                    mLoadDialog.dismiss();
                }

                GlideUtil.loadCircular(SponsInfoActivity.this,ivSponsorImgae,data.get("url"));
                headUrl=data.get("url");
                headKey=data.get("key");
            }

            @Override
            public void error(int errorCode, String message) {
                if(mLoadDialog!=null){
                    mLoadDialog.dismiss();
                }

            }

            @Override
            public void onLoading(final long contentLength, final long bytesWritten) {

                // Progress can arrive off the main thread, so the dialog update runs in the
                // completion of an empty Observable observed on the main thread.
                Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Example: 512 of 2048 bytes gives 25; the existing dialog is passed in so
                        // its text is updated.
                        int progress=(int)(((bytesWritten*1.0)/(contentLength*1.0))*100);
                        mLoadDialog=LoadDialog.showDialog(SponsInfoActivity.this,"正在上传图片："+progress+"%",mLoadDialog);
                    }
                }).subscribe();
            }
        };

        RequestBody requestBody=RequestBody.create(MediaType.parse("application/otcet-stream"), imageFile);
        RequestBody body=new FileRequestBody<>(requestBody,listener);
        // The form field is "file", and ".jpg" is appended to the file's name.
        MultipartBody.Part photo=MultipartBody.Part.createFormData("file",imageFile.getName()+".jpg",body);
        // The same listener receives upload progress through FileRequestBody and the final result
        // through the request.
        HttpManage.request(HttpManage.createApi().uploadFile(photo), this,true,listener);

    }


    //修改主办方信息
    public void changeSponsInfo(String name,String image,String signature){
        mLoadDialog=LoadDialog.showDialog(this,"正在请求");
        String token=mMainApplication.getToken();
        // Success shows a toast, closes the dialog and finishes; on error only the dialog is
        // closed and the screen stays open.
        HttpManage.request(HttpManage.createApi().changeSponsInfo(token,name,image,signature), this,true,new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                showToast("修改成功");
                mLoadDialog.cancel();
                finish();

            }

            @Override
            public void error(int errorCode, String message) {
                mLoadDialog.cancel();
            }
        });
    }

}
