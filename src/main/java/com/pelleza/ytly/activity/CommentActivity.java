/*
 * Lets the user write a rated comment, with up to six uploaded pictures, on the item whose id and
 * numeric type arrive in the launching intent. Pictures come from the camera or the gallery via a
 * chooser dialog. Each one is compressed and uploaded at once, and the server's url and key are
 * kept in two parallel lists that feed the image grid. On submit, the text is checked and the keys
 * are sent as a JSON array to the endpoint chosen by type. On success the activity finishes with
 * result 1.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.ListDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.ResultData;
import com.pelleza.ytly.net.FileRequestBody;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.PhotoUtil;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CommentActivity extends BaseTitleActivity {
    /**
     * Views bound in initView; the rating is truncated to whole stars when submitting.
     */
    AppCompatRatingBar rbScore;
    EditText etComment;
    GridView gvImage;
    CheckBox cbAgreement;

    /**
     * Preview urls of uploaded pictures. It is created together with listImageKey and kept at the
     * same size and order, so index i in both lists refers to the same picture. It stays null
     * until the first upload succeeds.
     */
    List<String> listImage;
    /**
     * Server keys of the uploaded pictures, parallel to listImage; this is what gets submitted.
     */
    List<String> listImageKey;
    ImageAdapter mAdapter;
    String id;
    /**
     * Selects the comment endpoint in netComment: 1 to 5 each map to one API call. It defaults to
     * 1 when the intent has no extra.
     */
    int type=1;
    ListDialog listDialog;
    /**
     * Target file of the last camera capture, set when the camera is launched and read back when
     * the camera result arrives.
     */
    File ImageFile;


    @Override
    protected int getLayoutID(){
        return R.layout.activity_comment;
    }
    @Override
    protected void initView(){
        rbScore = (AppCompatRatingBar) findViewById(R.id.rbScore);
        etComment = (EditText) findViewById(R.id.etComment);
        gvImage = (GridView) findViewById(R.id.gvImage);
        cbAgreement = (CheckBox) findViewById(R.id.cbAgreement);
    }
    @Override
    protected void initDate(){
        mAdapter = new ImageAdapter();
        setTitleDate("评论",0,0);
    }
    @Override
    protected void initIntent(Intent intent){
        super.initIntent(intent);
        id = intent.getStringExtra("id");
        type = intent.getIntExtra("type",1);
    }
    @Override
    protected void initViewDate(){
        gvImage.setAdapter(mAdapter);
    }

    /**
     * Rejects empty text, fewer than 7 characters and more than 100 characters, checked in that
     * order. For example, a 5-character comment gets the minimum-length toast. picKey stays null
     * when nothing was uploaded; otherwise it is a JSON array such as ["k1","k2"]. A 3.5 rating is
     * sent as 3.
     */
    public void onClick(View view){
        if(etComment.getText().length()==0){
            showToast("请输入您的评论");
            return;
        }
        if(etComment.getText().length()<7){
            showToast("评论至少为7个字");
            return;
        }
        if(etComment.getText().length()>100){
            showToast("评论最多为100个字");
            return;
        }
        String picKey=null;
        if(listImageKey!=null) {
            picKey = new Gson().toJson(listImageKey);
        }
        netComment(etComment.getText().toString(),picKey,(int)rbScore.getRating());
    }

    /**
     * A type outside 1 to 5 leaves flowable null, so no dialog is shown and no request is sent.
     * The loading dialog is cancelled on both success and error. Result code 1 on success is what
     * the comment list screen checks before it reloads.
     */
    public void netComment(String content,String picKey,int star){
        String token =  mMainApplication.getToken();
        Flowable<ResultData<FunctionType>> flowable = null;
        switch (type){
            case 1:
                flowable= HttpManage.createApi().commentActivity(token,id,content,picKey,star);
                break;
            case 2:
                flowable= HttpManage.createApi().commentMatch(token,id,content,picKey,star);
                break;
            case 3:
                flowable= HttpManage.createApi().commentNote(token,id,content,picKey,star);
                break;
            case 4:
                flowable= HttpManage.createApi().commentStore(token,id,content,picKey,star);
                break;
            case 5:
                flowable= HttpManage.createApi().commentHomestay(token,id,content,picKey,star);
                break;
        }
        if(flowable!=null) {
            mLoadDialog =  LoadDialog.showDialog(this,"正在提交评论");
            HttpManage.request(flowable, this, true, new HttpManage.ResultListener<FunctionType>() {
                @Override
                public void success(FunctionType itemData) {
                    mLoadDialog.cancel();
                    showToast("评论成功");
                    setResult(1);
                    finish();
                }
                @Override
                public void error(int code, String msg) {
                    mLoadDialog.cancel();
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches compress the picture before uploading. A null from compress means nothing
        // is uploaded.
        switch (requestCode) {
//            相机获取图片
            case 168:
                // ImageFile was set when the camera was launched; it is checked because the
                // capture may not have written the file.
                if (ImageFile != null && ImageFile.exists()) {
                    ImageFile = PhotoUtil.compress(ImageFile, this);
                    if (ImageFile != null) {
                        net_uploadImage(ImageFile);
                    }
                }
                break;
//            相册获取图片
            case 169:
                // A null intent, for example when the gallery is dismissed, leaves everything
                // unchanged.
                if (data == null) {
                    return;
                }
                String path = PhotoUtil.getNoCropPath(this, data);
                if (path == null) {
                    showToast("获取图片失败");
                    return;
                }
                File file = new File(path);
                if (file.exists()) {
                    file = PhotoUtil.compress(file, this);
                    if (file != null) {
                        net_uploadImage(file);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Chooser rows for the picture dialog: position 0 opens the camera and keeps the target file
     * for the camera result, and any other position opens the gallery.
     */
    BaseDialogFragment.StringAdapter stringAdapter = new BaseDialogFragment.StringAdapter() {
        final String[] options = {"拍照", "相册"};
        @Override
        public int getCount() {
            return options.length;
        }
        @Override
        public String getItemString(int position) {
            return options[position];
        }
        @Override
        public void onClick(int position) {
            if (position == 0) {
                ImageFile = PhotoUtil.doTakePhoto(CommentActivity.this);
            } else {
                PhotoUtil.doPickPhotoFromGallery(CommentActivity.this);
            }
        }
        @Override
        public void dismiss() {
        }
    };
    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 171 and 172 resume the camera launch or the gallery pick once the
        // permission is granted. Only the first grant result is read.
        if (requestCode == 171) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageFile = PhotoUtil.doTakePhoto(this);
            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        } else if (requestCode == 172) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtil.doPickPhotoFromGallery(CommentActivity.this);
            } else {
                showToast("很抱歉，由于您拒绝了应用读取文件权限，将无法完成后续操作");
            }
        }
    }
    /**
     * Slot that the next successful upload writes to: -1 appends a new picture, and any other
     * value replaces the picture at that index. OnItemClickListener sets it before the chooser
     * opens.
     */
    int updateImageIndex = -1;
    public void net_uploadImage(File file) {
       mLoadDialog=  LoadDialog.showDialog(this,"正在上传图片",null);
        HttpManage.UpLoadResultListener listener = new HttpManage.UpLoadResultListener<Map<String, String>>() {
            @Override
            public void onLoading(long total, long progress) {
                // The progress update is posted to the main thread through an empty Observable,
                // because it touches the dialog. The same dialog instance is passed back so its
                // text is updated in place. For example, 512 of 2048 bytes gives (int)(0.25*100) =
                // 25%.
                Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        int pro = (int)(progress*1.0/total*100);
                        mLoadDialog = LoadDialog.showDialog(CommentActivity.this,"正在上传图片："+ pro +"%", mLoadDialog);
                    }
                }).subscribe();
            }
            @Override
            public void success(Map<String, String> itemData) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                // Both lists are created together so they stay parallel.
                if(listImage==null){
                    listImageKey=new ArrayList<>();
                    listImage = new ArrayList<>();
                }
                if(updateImageIndex==-1){
                    listImage.add(itemData.get("url"));
                    listImageKey.add(itemData.get("key"));
                }else{
                    // Replacing at the same index in both lists keeps each url paired with its
                    // key.
                    listImage.set(updateImageIndex,itemData.get("url"));
                    listImageKey.set(updateImageIndex,itemData.get("key"));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(int code, String msg) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
            }
        };
        // The body is wrapped in FileRequestBody with the same listener, which is what drives
        // onLoading. The part is sent under form field "file" with ".jpg" appended to the file
        // name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"),file);
        FileRequestBody fileRequestBody = new FileRequestBody(requestBody,listener);
        MultipartBody.Part body= MultipartBody.Part.createFormData("file",file.getName()+".jpg",fileRequestBody);
        HttpManage.request(HttpManage.createApi().uploadFile(body),this,true,listener);
    }

    //图片网格适配器
    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount(){
            if(listImage==null){
                return 1;
            }else if(listImage.size()<6){// 最多6张图片
                return listImage.size()+1;
            }else{
                return 6;
            }
        }
        @Override
        public Object getItem(int position){
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.item_activity_comment_image, null);
                ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
                // Cell side is the screen width minus 60dp, split into three columns. It is set
                // only when a view is inflated, so recycled views keep it.
                int width = (DensityUtil.getScreenWidth(CommentActivity.this)
                        - DensityUtil.dip2px(CommentActivity.this, 60)) / 3;
                ivImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
            }
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            ImageView ivClose = (ImageView) convertView.findViewById(R.id.ivClose);
            // Same test as getCount for the trailing add cell, which shows the add icon and hides
            // the delete button.
            if(listImage==null||(position==listImage.size()&&listImage.size()<6)){
                ivImage.setOnClickListener(new OnItemClickListener(position));
                ivClose.setVisibility(View.GONE);
                GlideUtil.loadCorners(CommentActivity.this,ivImage,
                        R.mipmap.icon_add_image, DensityUtil.dip2px(CommentActivity.this,
                                5), RoundedCornersTransformation.CornerType.ALL);
            }else{
                GlideUtil.loadCorners(CommentActivity.this,ivImage,
                        listImage.get(position), DensityUtil.dip2px(CommentActivity.this,
                                5), RoundedCornersTransformation.CornerType.ALL);
                ivImage.setOnClickListener(new OnItemClickListener(position));
                ivClose.setVisibility(View.VISIBLE);
                ivClose.setOnClickListener(new OnItemClickListener(position));
            }
            return convertView;
        }
    }

    /**
     * One listener per cell, bound to its position. The whole picture opens the chooser, and the
     * close icon deletes.
     */
    class OnItemClickListener implements View.OnClickListener{
        int position;
        public OnItemClickListener(int position){
            this.position = position;
        }
        @Override
        public void onClick(View view){
            if(view.getId()==R.id.ivImage) {
                // The add cell appends the next upload (index -1), while tapping an existing
                // picture makes the next upload replace it at that position.
                if (listImage == null||position==listImage.size()) {
                    updateImageIndex = -1;
                    listDialog = new ListDialog();
                    listDialog.setStringAdapter(stringAdapter);
                    listDialog.show(getSupportFragmentManager(), "");
                } else {
                    updateImageIndex = position;
                    listDialog = new ListDialog();
                    listDialog.setStringAdapter(stringAdapter);
                    listDialog.show(getSupportFragmentManager(), "");
                }
            }else if(view.getId()==R.id.ivClose) {
                // Removing at the same index from both lists keeps them parallel. The grid refresh
                // then brings the add cell back.
                listImage.remove(position);
                listImageKey.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
