/*
 * Runs the enterprise verification form: it collects four text fields, a sponsor logo and up to
 * four document photos, then submits them in one request. Each image slot opens a
 * camera-or-gallery dialog after setting nowImageType, and that value routes every later step. The
 * chosen picture comes back through onActivityResult, where it is compressed and, for the logo
 * only, cropped first. net_uploadImage then sends it, and its success callback stores the returned
 * url and key under the current slot. Submission checks the required fields in a fixed order and
 * sends the stored keys, not the urls.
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
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

//企业认证
public class AuthenticationEnterpriseActivity extends BaseTitleActivity {

    /**
     * Server key of the uploaded logo; a null value blocks submission, and it is set only by a
     * successful upload while nowImageType is -1.
     */
    String headKey;
    String headUrl;
    EditText etRegistrationCode;
    EditText etLegalRepresentative;
    EditText etSponsorName;
    EditText etName;
    ImageView ivIDBack;
    ImageView ivIDPositive;
    ImageView ivOther;
    ImageView ivLicense;
    ImageView ivSponsorImgae;
    CheckBox cbAgree;

    /**
     * Display urls of uploaded photos, keyed by slot: 0 ID front, 1 ID back, 2 licence view, 3
     * other view.
     */
    Map<Integer, String> mapImage;
    /**
     * Server keys for the same slots; both maps are created together in the upload success
     * callback, so when mapImage exists, this map does too.
     */
    Map<Integer, String> mapImageKey;
    /**
     * Slot the next picked picture belongs to (-1 logo, 0 to 3 photos); it must be set before the
     * dialog opens because onActivityResult and the upload callback both read it.
     */
    int nowImageType;
    /**
     * Camera target file, later replaced by its compressed copy or the crop result, which the crop
     * branch then uploads.
     */
    File ImageFile;


    ListDialog listDialog;
    /**
     * Dialog rows; row 0 starts the camera and any other row opens the gallery.
     */
    String[] pickOptions = {"拍照", "相册"};
    BaseDialogFragment.StringAdapter stringAdapter = new BaseDialogFragment.StringAdapter() {
        @Override
        public int getCount() {
            return pickOptions.length;
        }

        @Override
        public String getItemString(int position) {
            return pickOptions[position];
        }

        @Override
        public void onClick(int position) {
            // The camera path keeps its returned file so the result handler can find the photo;
            // the gallery path returns its choice through the Intent instead.
            if (position == 0) {
                ImageFile = PhotoUtil.doTakePhoto(AuthenticationEnterpriseActivity.this);
            } else {
                PhotoUtil.doPickPhotoFromGallery(AuthenticationEnterpriseActivity.this);
            }
        }

        @Override
        public void dismiss() {

        }
    };



    @Override
    protected void initView() {
        etRegistrationCode = (EditText) findViewById(R.id.etRegistrationCode);
        etLegalRepresentative = (EditText) findViewById(R.id.etLegalRepresentative);
        etSponsorName = (EditText) findViewById(R.id.etSponsorName);
        etName = (EditText) findViewById(R.id.etName);
        ivIDBack = (ImageView) findViewById(R.id.ivIDBack);
        ivIDPositive = (ImageView) findViewById(R.id.ivIDPositive);
        ivOther = (ImageView) findViewById(R.id.ivOther);
        ivLicense = (ImageView) findViewById(R.id.ivLicense);
        ivSponsorImgae = (ImageView) findViewById(R.id.ivSponsorImgae);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("企业认证", R.mipmap.icon_back_white, 0);
    }

    /**
     * Redraws every photo slot that already has a url; the logo is drawn separately because it
     * uses a circular load.
     */
    public void loadPhoto() {
        if (mapImage == null) {
            return;
        }
        Iterator<Integer> it = mapImage.keySet().iterator();
        while (it.hasNext()) {
            Integer key = it.next();
            ImageView imageView = null;
            // Keys outside 0 to 3 leave imageView null and are skipped.
            switch (key) {
                case 0:
                    imageView = ivIDPositive;
                    break;
                case 1:
                    imageView = ivIDBack;
                    break;
                case 2:
                    imageView = ivLicense;
                    break;
                case 3:
                    imageView = ivOther;
                    break;
            }
            if (imageView != null) {
                // Null or empty urls are skipped, so a slot with no upload keeps its current
                // image.
                if (mapImage.get(key) != null && !"".equals(mapImage.get(key))) {
                    Glide.with(imageView).load(mapImage.get(key)).into(imageView);
                }
            }
        }
    }

    @Override
    protected void initViewDate() {

    }

    @Override
    protected void initDate() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_authentication_enterprise;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.bt_submission) {//提交
            // Checks run in a fixed order and stop at the first failure, so the user sees one
            // message at a time: logo, sponsor name, company name, registration code,
            // representative, ID front, ID back, then agreement.
            if (headKey == null) {
                showToast("请设置主办方logo");
                return;
            }
            if (etSponsorName.getText().length() == 0) {
                showToast("请输入主办方名称");
                return;
            } else if (etName.getText().length() == 0) {
                showToast("请输入企业名称");
                return;
            }

            if (etRegistrationCode.getText().length() == 0) {
                showToast("请输入工商注册码");
                return;
            }

            if (etLegalRepresentative.getText().length() == 0) {
                showToast("请输入法定代表人姓名");
                return;
            }

            // A null map means no upload has succeeded yet, so the front photo is missing.
            if (mapImage == null || mapImage.get(0) == null || "".equals(mapImage.get(0))) {
                showToast("请上传身份证正面照片");
                return;
            }

            // mapImage cannot be null here because the previous check returned on null.
            if (mapImage.get(1) == null || "".equals(mapImage.get(1))) {
                showToast("请上传身份证背面照片");
                return;
            }

            if (!cbAgree.isChecked()) {
                showToast("不同意《主办方准则》，无法完成认证");
                return;
            }

            String sponsorName = etSponsorName.getText().toString();
            String name = etName.getText().toString();
            String codeNumber = etRegistrationCode.getText().toString();
            String legalRepresentative = etLegalRepresentative.getText().toString();
            // Keys for slots 2 and 3 are optional and may be null, because validation only
            // requires slots 0 and 1.
            String picturePositive = mapImageKey.get(0);
            String pictureBack = mapImageKey.get(1);
            String headquartersPicture = mapImageKey.get(2);
            String businessLicense = mapImageKey.get(3);
            net_enterpriseAuthentication(mMainApplication.getToken(), headKey, sponsorName, name, codeNumber, legalRepresentative, picturePositive, pictureBack, headquartersPicture, businessLicense);
        } else if (v.getId() == R.id.ivIDPositive) {//选择正面照片
            // Each photo slot reuses the same adapter; only nowImageType tells the later steps
            // which slot is being filled.
            nowImageType = 0;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.ivIDBack) {//选择背面照片
            nowImageType = 1;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.ivLicense) {//选择营业执照
            nowImageType = 2;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.ivOther) {//选择其他
            nowImageType = 3;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == R.id.tvAgreement) {//主办方准则
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "http://app.platform.example/xieyi/appPlatform_word.html ");
            startActivity(intent);
        } else if (v.getId() == R.id.rlSponsorImage) {// 设置主办方logo
            // -1 marks the logo, which is cropped before upload and stored in headKey and headUrl
            // instead of the maps.
            nowImageType = -1;
            listDialog = new ListDialog();
            listDialog.setStringAdapter(stringAdapter);
            listDialog.show(getSupportFragmentManager(), "");
        }
    }


    /**
     * Handles the camera, gallery and crop results, identified by request code as the case
     * comments state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 168:// 拍照返回
                if (ImageFile != null && ImageFile.exists()) {
                    // Compression may return null, and in that case nothing is uploaded.
                    ImageFile = PhotoUtil.compress(ImageFile, this);
                    if (ImageFile != null) {
                        // A logo is sent to the cropper here instead of being uploaded; the upload
                        // happens later in the crop branch with the file stored here.
                        if (nowImageType == -1) {
                            ImageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(ImageFile));
                            return;
                        }
                        net_uploadImage(ImageFile);
                    }
                }
                break;
            case 169: {// 相册返回
                // With no data, nothing was picked, so the method returns without touching state.
                if (data == null) {
                    return;
                }
                String path = PhotoUtil.getNoCropPath(this, data);
                File file = new File(path);
                if (file.exists()) {
                    // Gallery logos are cropped from the original file, while other slots are
                    // compressed first and uploaded at once.
                    if (nowImageType == -1) {
                        ImageFile = PhotoUtil.doCropPhoto(this, Uri.fromFile(file));
                        return;
                    }
                    file = PhotoUtil.compress(file, this);
                    if (file != null) {
                        net_uploadImage(file);
                    }
                }
            }
            break;
            case 170:// 裁剪返回
                // Uploads whatever ImageFile holds after cropping; nowImageType is still -1, so
                // success stores it as the logo.
                if (ImageFile != null) {
                    net_uploadImage(ImageFile);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 171) {// 相机权限
            // Only the first result is read; when access is granted, the action the user asked for
            // starts again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageFile = PhotoUtil.doTakePhoto(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        } else if (requestCode == 172) {// 读取文件权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtil.doPickPhotoFromGallery(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用读取文件权限，将无法完成后续操作");
            }
        }
    }


    /**
     * Shows a loading dialog, streams the file as a multipart part named file and reports progress
     * through the same listener that handles the result.
     */
    public void net_uploadImage(File file) {
        mLoadDialog = LoadDialog.showDialog(this, "正在上传图片", null);
        HttpManage.UpLoadResultListener<Map<String, String>> resultListener = new HttpManage.UpLoadResultListener<Map<String, String>>() {
            @Override
            public void onLoading(final long total, final long current) {
                // Progress may arrive off the main thread, so an empty Observable is used to run
                // the dialog update on the main thread.
                Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Percentage from bytes sent, e.g. 512 of 2048 gives 0.25 * 100 =
                                // 25, shown as 25%.
                                int jd = (int) (current * 1.0 / total * 100);
                                // Passes the current dialog back in so its text is updated, where
                                // the first call passed null.
                                mLoadDialog = LoadDialog.showDialog(AuthenticationEnterpriseActivity.this, "正在上传图片：" + (jd) + "%", mLoadDialog);
                            }
                        }).subscribe();
            }

            @Override
            public void success(Map<String, String> map) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                // Maps are created lazily on the first successful upload, which is why the submit
                // checks test them for null.
                if (mapImage == null) {
                    mapImage = new HashMap<>();
                }

                if (mapImageKey == null) {
                    mapImageKey = new HashMap<>();
                }
                // The result goes to whatever slot nowImageType names when the response arrives,
                // so a new pick before it returns changes the target.
                if (nowImageType != -1) {
                    mapImage.put(nowImageType, map.get("url"));
                    mapImageKey.put(nowImageType, map.get("key"));
                    loadPhoto();
                } else {
                    headKey = map.get("key");
                    headUrl = map.get("url");
                    GlideUtil.loadCircular(AuthenticationEnterpriseActivity.this, ivSponsorImgae, map.get("url"));
                }
            }

            @Override
            public void error(int code, String msg) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
            }
        };
        // The wrapping FileRequestBody receives the listener so upload progress can reach
        // onLoading.
        RequestBody body = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        body = new FileRequestBody(body, resultListener);
        // ".jpg" is appended to the full name, e.g. "a.png" is sent as "a.png.jpg".
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName() + ".jpg", body);
        HttpManage.request(HttpManage.createApi().uploadFile(part), this, true, resultListener);
    }

    //企业认证上传
    public void net_enterpriseAuthentication(String token, String headKey, String sponsorName, String name, String codeNumber, String legalRepresentative,
                                           String positive, String pictureBack, String headquartersPicture, String businessLicense) {
        // Sends the token with the logo key, the four texts and the four photo keys, in the order
        // the API method takes them.
        HttpManage.request(HttpManage.createApi().enterpriseAuthentication(token, headKey, sponsorName, name, codeNumber, legalRepresentative,
                positive, pictureBack, headquartersPicture, businessLicense), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType statusEntity) {
                showToast("提交成功");
                // The activity closes only on success; on error it stays open with all entered
                // data.
                finish();
            }

            @Override
            public void error(int code, String message) {

            }
        });
    }
}
