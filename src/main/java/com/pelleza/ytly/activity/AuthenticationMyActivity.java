/*
 * Collects the details for an organizer's personal verification and submits them: a logo, the
 * organizer name, an ID number, a real name, front and back ID photos and an optional third photo.
 * Tapping an image slot records the slot in nowImageType and opens a camera/gallery menu.
 * onActivityResult compresses the chosen picture, crops the logo first, and passes it to
 * net_uploadImage. Upload success stores the returned url and key for that slot. onClick checks
 * everything, then sends the stored keys with net_personalAuthentication. The selected slot, the
 * working file and both maps are fields shared across these asynchronous callbacks.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.ListDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.FileRequestBody;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.PhotoUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AuthenticationMyActivity extends BaseTitleActivity {

    EditText etID, etName;
    ImageView ivIDBack, ivIDPositive, ivOther, ivSponsorImgae;
    CheckBox cbAgree;
    EditText etSponsorName;
    /**
     * Filled only when an upload finishes while nowImageType is -1; submission refuses to proceed
     * while headKey is null, and headUrl is stored but not read here.
     */
    String headKey, headUrl;
    /**
     * Keyed by slot 0, 1 or 2: mapImage holds the returned url used for display and validation,
     * mapImageKey holds the returned key sent on submit; both are created together on the first
     * successful upload.
     */
    Map<Integer, String> mapImage, mapImageKey;
    @Override
    protected void initView() {
        etID = (EditText) findViewById(R.id.etID);
        etName = (EditText) findViewById(R.id.etName);
        ivIDBack = (ImageView) findViewById(R.id.ivIDBack);
        ivIDPositive = (ImageView) findViewById(R.id.ivIDPositive);
        ivOther = (ImageView) findViewById(R.id.ivOther);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);

        etSponsorName = (EditText) findViewById(R.id.etSponsorName);
        ivSponsorImgae = (ImageView) findViewById(R.id.ivSponsorImgae);

        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("个人认证", R.mipmap.icon_back_white, 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_authentication_my;
    }

    @Override
    protected void initViewDate() {

    }

    @Override
    protected void initDate() {

    }

    /**
     * Redraws every uploaded slot from mapImage; slots without a url are skipped, so the layout's
     * placeholder stays.
     */
    public void loadPhoto() {
        if (mapImage == null)
            return;

        for (Integer key : mapImage.keySet()) {
            ImageView imageView = null;

            // Key -1 has no ImageView here, so it leaves imageView null and the entry is skipped
            // below.
            switch (key) {
                case -1:
                    break;
                case 0:
                    imageView = ivIDPositive;
                    break;
                case 1:
                    imageView = ivIDBack;
                    break;
                case 2:
                    imageView = ivOther;
                    break;
            }

            if (imageView == null || mapImage.get(key) == null || "".equals(mapImage.get(key)))
                continue;

            Glide.with(imageView)
                    .load(mapImage.get(key))
                    .into(imageView);
        }
    }

    /**
     * The submit button validates in a fixed order and stops at the first failure with a toast;
     * the image views and logo row each set the target slot before opening the same picker menu.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submission) {
            if (this.headKey == null){
                showToast("请设置主办方logo");
                return;
            }

            if (etSponsorName.getText().length() == 0) {
                showToast("请输入主办方名称");
                return;
            }

            // Only the length is checked: 15 or 18 characters pass whatever they contain, while 17
            // is rejected.
            if (etID.getText().length() != 15 && etID.getText().length() != 18) {
                showToast("请输入正确的身份证号码");
                return;
            }

            if (etName.getText().length() == 0) {
                showToast("请输入您的姓名");
                return;
            }

            // Checking mapImage also guards mapImageKey, because success creates both maps
            // together.
            if (mapImage == null || mapImage.get(0) == null || "".equals(mapImage.get(0))) {
                showToast("请上传身份证正面照片");
                return;
            }

            if (mapImage.get(1) == null || "".equals(mapImage.get(1))) {
                showToast("请上传身份证背面照片");
                return;
            }

            if (!cbAgree.isChecked()) {
                showToast("不同意《主办方准则》，无法完成认证");
                return;
            }

            String sponsorName = etSponsorName.getText().toString();
            String userName = etName.getText().toString();
            String userCode = etID.getText().toString();
            String cardImagePositive = mapImageKey.get(0);
            String cardImageBack = mapImageKey.get(1);
            // Slot 2 is never validated, so this may be null when no third photo was uploaded.
            String cardImageHandheld = mapImageKey.get(2);
            net_personalAuthentication(mMainApplication.getToken(), headKey, sponsorName, userName,
                    userCode, cardImagePositive, cardImageBack, cardImageHandheld);
        } else if (v.getId() == R.id.ivIDPositive) {
            nowImageType = 0;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
            return;
        } else if (v.getId() == R.id.ivIDBack) {
            nowImageType = 1;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.ivOther) {
            nowImageType = 2;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.tvAgreement) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "http://app.platform.example/xieyi/appPlatform_word.html ");
            startActivity(intent);
        } else if (v.getId() == R.id.rlSponsorImage) {
            //上传主办方logo
            nowImageType = -1;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        }
    }

    ListDialog listDialog;
    /**
     * Position 0 starts the camera and any other position opens the gallery, matching the order of
     * this array.
     */
    String menuItems[] = {"拍照", "相册"};
    BaseDialogFragment.StringAdapter stringAdapter = new BaseDialogFragment.StringAdapter() {
        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public String getItemString(int position) {
            return menuItems[position];
        }

        @Override
        public void onClick(int position) {
            if (position == 0) {
                // The returned file is kept so the later activity result can find the captured
                // picture.
                ImageFile = PhotoUtil.doTakePhoto(AuthenticationMyActivity.this);
            } else {
                PhotoUtil.doPickPhotoFromGallery(AuthenticationMyActivity.this);
            }
        }

        @Override
        public void dismiss() {

        }
    };

    LoadDialog mLoadDialog;
    /**
     * Working picture file, replaced in turn by the capture, the compressed copy and the crop
     * output.
     */
    File ImageFile;
    int nowImageType/*-1 :主办方,0:正面,1:背面,2:手持*/;

    /**
     * Each request code is handled separately. The logo (slot -1) is always sent through cropping
     * before upload, while the other slots are compressed and uploaded right away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Resolves the picked image's path from the returned intent; without an intent nothing
            // happens.
            case 169: {
                if (data == null)
                    return;
                String path = PhotoUtil.getNoCropPath(this, data);
                File temp = new File(path);
                if (temp.exists()) {
                    if (nowImageType == -1) {
                        ImageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(temp));
                    } else {
                        temp = PhotoUtil.compress(temp, this);
                        if (temp != null) {
                            net_uploadImage(temp);
                        }
                    }
                }
            }
                break;

            // Relies on ImageFile set earlier by doTakePhoto; if that file is missing, the result
            // is ignored.
            case 168: {
                if (ImageFile == null || !ImageFile.exists()) {
                    return;
                }
                // If compression returns null, no crop or upload follows.
                ImageFile = PhotoUtil.compress(ImageFile, this);
                if (ImageFile != null) {
                    if (nowImageType == -1) {
                        ImageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(ImageFile));
                    } else {
                        net_uploadImage(ImageFile);
                    }
                }

            }
            break;

            // Both doCropPhoto calls store their output in ImageFile, so this branch uploads the
            // cropped logo.
            case 170:{
                if (this.ImageFile != null) {
                    net_uploadImage(this.ImageFile);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 171) {
            // On a grant, the action that needed the permission is started again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageFile = PhotoUtil.doTakePhoto(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        } else if (requestCode == 172) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtil.doPickPhotoFromGallery(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用读取文件权限，将无法完成后续操作");
            }
        }
    }

    /**
     * 上传图片
     */
    public void net_uploadImage(File imageFile) {

        // Each progress update passes the current dialog back into showDialog, so the same dialog
        // gets the new text.
        mLoadDialog = LoadDialog.showDialog(this, "正在上传图片", null);
        HttpManage.UpLoadResultListener<Map<String, String>> listener = new HttpManage.UpLoadResultListener<Map<String, String>>() {

            @Override
            public void onLoading(final long totalSize, final long writtenSize) {
                // Hopping through an empty Observable observed on the main thread runs the dialog
                // update on the UI thread, whatever thread reports progress.
                Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Example: 512 of 2048 bytes written gives 0.25 × 100, so the
                                // dialog shows 25%.
                                int pro = (int) ((writtenSize * 1.0 / totalSize * 1.0) * 100);
                                mLoadDialog = LoadDialog.showDialog(AuthenticationMyActivity.this, "正在上传图片：" + pro + "%", mLoadDialog);
                            }
                        }).subscribe();
            }

            @Override
            public void success(Map<String, String> stringStringMap) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                if (mapImage == null) {
                    mapImage = new HashMap<>();
                }
                if (mapImageKey == null) {
                    mapImageKey = new HashMap<>();
                }

                // The slot chosen before the picker decides where the result goes: the ID maps for
                // slots 0 to 2, the logo fields and a circular preview for -1.
                if (nowImageType != -1) {
                    mapImage.put(nowImageType, stringStringMap.get("url"));
                    mapImageKey.put(nowImageType, stringStringMap.get("key"));
                    loadPhoto();
                } else {
                    headKey = stringStringMap.get("key");
                    headUrl = stringStringMap.get("url");
                    GlideUtil.loadCircular(AuthenticationMyActivity.this, ivSponsorImgae, stringStringMap.get("url"));
                }
            }

            @Override
            public void error(int code, String message) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
            }
        };

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), imageFile);
        // Wrapping the body lets the listener receive onLoading progress while the file is
        // written; it is sent as form field "file".
        requestBody = new FileRequestBody(requestBody, listener);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", imageFile.getName() + ".jpg", requestBody);
        HttpManage
                .request(HttpManage.createApi().uploadFile(body), this,
                        true, listener);
    }

    /**
     * 个人认证
     */
    public void net_personalAuthentication(String token,  String userHeadImg, String sponsorName, String realName, String cardCode,
                                           String cardImagePositive, String cardImageBack, String cardImageHandheld) {
        // On success the screen shows a toast and closes; on error nothing is shown here.
        HttpManage.
                request(HttpManage.createApi().personalAuthentication(token, userHeadImg, sponsorName, realName, cardCode,
                cardImagePositive, cardImageBack, cardImageHandheld), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {

                showToast("提交成功");
                finish();
            }

            @Override
            public void error(int code, String message) {

            }
        });
    }
}
