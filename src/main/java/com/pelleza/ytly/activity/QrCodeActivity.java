/*
 * Runs the ticket check-in screen: a ticket code arrives from the camera (dealDecode) or from the
 * manual entry dialog, and netOrderScavenging looks it up on the server. A found ticket opens
 * showProductDialog, whose confirm button calls netOrderCoup to redeem it. Closing that dialog, or
 * the error dialog, hands control back to the base class through reScan. A photo picked from the
 * gallery is decoded by scanningImage and only shown as a toast, not looked up. The login-expiry
 * dialog is held in a static field of MainApplication, so at most one is shown across screens.
 */
package com.pelleza.ytly.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelleza.ytly.MainApplication;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.EditTextDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.dialog.ProductDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.net.NetDisposableInterface;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.PhotoUtil;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * Every HttpManage.request here is given this activity, which supplies the NetDisposableInterface
 * callbacks getCompositeDisposable and showToast.
 */
public class QrCodeActivity extends BaseCaptureActivity implements NetDisposableInterface {


    /**
     * Lives as long as the screen and is disposed once in onDestroy, after which anything added to
     * it is disposed too.
     */
    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private SurfaceView surfaceView;
    private AutoScannerView autoScannerView;
    Button btnSetVoucher;
    /**
     * Holds the last gallery image decoded by scanningImage; each call overwrites it.
     */
    Bitmap scanBitmap = null;
    /**
     * Replaced by every request, so cancel in a callback only reaches the loader that request
     * opened.
     */
    LoadDialog mLoadDialog;
    /**
     * Kept so netOrderCoup can close the product dialog once redemption succeeds.
     */
    ProductDialog mProductDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        autoScannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
        btnSetVoucher = (Button) findViewById(R.id.btnSetVoucher);

        // Keeps the voucher button 20 dp below the scanner view's textBottom, rechecked on every
        // layout pass of that view.
        autoScannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) btnSetVoucher.getLayoutParams();
                // 边距已对时不再设置: setLayoutParams 会再次请求布局，每次布局又回到这里，布局永不停止
                if (rllp.topMargin == (int) (autoScannerView.textBottom + DensityUtil.dip2px(QrCodeActivity.this, 20))) return;
                // For example, if textBottom is 600.7 and dip2px gives 60, the int cast makes
                // topMargin 660; the early return above uses the same expression, so the second
                // pass stops.
                rllp.setMargins(0, (int) (autoScannerView.textBottom + DensityUtil.dip2px(QrCodeActivity.this, 20)), 0, 0);

                btnSetVoucher.setLayoutParams(rllp);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // An expiry dialog this screen shows goes with it.
        MainApplication.dismissLogonExpires(this);
        super.onDestroy();
        // The check avoids disposing twice if the composite was already disposed.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * 关闭界面
     *
     * @param view
     */
    public void onLiftClick(View view) {
        finish();
    }

    /**
     * 从相册选择
     *
     * @param view
     */
    public void onRightClick(View view) {
        PhotoUtil.doPickPhotoFromGallery(this);
    }

    public void onClick(View v) {
        // Manual entry for a code the camera cannot read; the typed text goes into the same lookup
        // as a scan.
        if (v.getId() == R.id.btnSetVoucher) {

            final EditTextDialog.Builder builder = new EditTextDialog.Builder(this);
            builder.setTitle("输入券码");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Read in the positive click, after the user has typed, and passed on without
                    // any check, so empty text is sent as is.
                    String inputStr = ((EditTextDialog) dialog).strEditText;
                    netOrderScavenging(inputStr);
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Only request code 169 is handled; a null Intent, as when the picker is left without
            // a choice, does nothing.
            case 169:
                if (data != null) {
                    final String path = PhotoUtil.getNoCropPath(this, data);
                    final File file = new File(path);
                    if (file.exists()) {
                        File compressed = PhotoUtil.compress(file, QrCodeActivity.this);
                        // If compression gives no file, imgPath is null and scanningImage returns
                        // null, so nothing is shown.
                        String imgPath = compressed == null ? null : compressed.getPath();
                        Result result = scanningImage(imgPath);
                        if (result != null) {
                            // A gallery result is only displayed; unlike a camera scan it does not
                            // reach netOrderScavenging.
                            Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    @Override
    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the base class's cameraManager to the overlay on every resume.
        autoScannerView.setCameraManager(cameraManager);
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Falls back to a fresh lookup while the field is still unset.
        return (surfaceView == null) ? (SurfaceView) findViewById(R.id.preview_view) : surfaceView;
    }

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        playBeepSoundAndVibrate(true, false);
        // Only the decoded text is used; the barcode bitmap and scaleFactor are ignored.
        netOrderScavenging(rawResult.getText());
    }

    /**
     * 扫描二维码图片的方法
     *
     * @return
     */
    public Result scanningImage(String Path) {

        if (TextUtils.isEmpty(Path)) { //如果参数为空那么就返回null
            return null;
        }

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Tells the reader to treat the QR payload bytes as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag decodeFile returns no bitmap and only fills outWidth and outHeight, so
        // the image size is known before any pixels are loaded.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(Path, options);
        options.inJustDecodeBounds = false; // 获取新的大小

        // Aims for an image about 200 pixels high: a 1000-pixel-high photo gives 1000 / 200 = 5,
        // while anything under 200 truncates to 0 and is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);

        if (sampleSize <= 0)
            sampleSize = 1;

        // BitmapFactory rounds inSampleSize down to a power of two, so 5 becomes 4 and the
        // 1000-pixel photo is decoded 250 pixels high.
        options.inSampleSize = sampleSize;

        scanBitmap = BitmapFactory.decodeFile(Path, options);
        // A file the decoder cannot read gives no bitmap and no result.
        if (scanBitmap == null) {
            return null;
        }

        // One ARGB int per pixel, row by row, with stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array

        scanBitmap.getPixels(intArray, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(),
                scanBitmap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), intArray);

        // HybridBinarizer turns the luminance into black and white using local thresholds before
        // the QR reader looks for finder patterns.
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader reader = new QRCodeReader();

        try {
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        // Reached when no QR code is found or it fails checksum or format checks; the caller then
        // shows nothing.
        return null;
    }

    /**
     * 显示产品详情
     */
    public void showProductDialog(final Map<String, String> data) {
        // A null map opens no dialog, so scanning is not restarted from here.
        if (data == null) return;
        ProductDialog.Builder builder = new ProductDialog.Builder(this);
        builder.setImageUrl(data.get("picUrl"));
        builder.setTitle(data.get("projectName"));
        builder.setStartTime(data.get("projectTime"));
        // The confirm button does not close the dialog; it stays open until netOrderCoup succeeds
        // or the user cancels.
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                netOrderCoup(data.get("orderTickeyId"));
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        mProductDialog = builder.create();
        // Any dismissal, whether cancel or the success path in netOrderCoup, calls reScan, so the
        // camera resumes only after the ticket dialog is gone.
        mProductDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reScan();
            }
        });
        mProductDialog.show();
    }

    /**
     * 提交核销
     *
     * @param orderID
     */
    public void netOrderCoup(String orderID) {
        // The token comes from MainApplication at call time, so a token cleared by
        // showLogonExpires is sent as it stands.
        mLoadDialog = LoadDialog.showDialog(this, "正在验证电子票", null);
        String token = ((MainApplication) getApplication()).getToken();
        HttpManage.request(HttpManage.createApi().useTicket(token, orderID), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                mLoadDialog.cancel();
                // Dismissing also fires the dismiss listener set in showProductDialog, so the
                // success path reaches reScan twice.
                if (mProductDialog != null) {
                    mProductDialog.dismiss();
                }
                Toast.makeText(QrCodeActivity.this, "验证成功", Toast.LENGTH_LONG).show();

                reScan();
            }

            @Override
            public void error(int errorCode, String msg) {
                // On failure only the loader closes; the product dialog stays open so the user can
                // confirm again or cancel.
                mLoadDialog.cancel();
            }
        });

    }


    /**
     * 查询票据
     *
     * @param codeStr
     */
    public void netOrderScavenging(String codeStr) {
        mLoadDialog = LoadDialog.showDialog(this, "正在查询票据", null);

        String token = ((MainApplication) getApplication()).getToken();
        // The response map carries picUrl, projectName, projectTime and orderTickeyId, which
        // showProductDialog reads.
        HttpManage.request(HttpManage.createApi().orderScavenging(token, codeStr), this, false, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                mLoadDialog.cancel();
                // A success with no data is treated like a failure and ends in the same error
                // dialog.
                if (data == null) {
                    shwoErrorDialog("没有获取到相关信息");
                } else {
                    showProductDialog(data);
                }
            }

            @Override
            public void error(int errorCode, String msg) {
                mLoadDialog.cancel();
                // The server message is shown in the error dialog, whose only button restarts
                // scanning.
                shwoErrorDialog(msg);
            }
        });
    }

    /**
     * 失败提示框
     *
     * @param mes
     */
    public void shwoErrorDialog(String mes) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(mes);
        builder.setPositiveButton("重新扫码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // reScan runs before the dialog closes; this dialog has no dismiss listener of its
                // own.
                reScan();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 登录过期对话框
     */
    @Override
    public void showLogonExpires() {
        // The static field acts as a guard: while one expiry dialog exists, further calls from any
        // screen return without clearing anything again.
        if (MainApplication.LogonExpiresDialog != null) {
            return;
        }
        ((MainApplication) getApplication()).setToken(null);
        SharedPreferencesUtil.saveData(this, "SharedPreferences_User", "SharedPreferences_LoginUserToken", "");
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("登录过期，是否重新登录?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(QrCodeActivity.this, LoginActivity.class);
                QrCodeActivity.this.startActivity(intent);
                dialog.cancel();
                MainApplication.LogonExpiresDialog = null;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApplication.LogonExpiresDialog = null;
                dialog.cancel();
            }
        });
        // Both buttons reset the static field to null, so a later expiry can open a new dialog.
        MainApplication.LogonExpiresDialog = builder.create();
        MainApplication.LogonExpiresDialog.setOwnerActivity(this);
        MainApplication.LogonExpiresDialog.show();
    }
}
