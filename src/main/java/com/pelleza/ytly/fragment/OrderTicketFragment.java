/*
 * Shows one electronic ticket. setElectronicTicket, setIndex and setCount must all be called
 * before the view is built, because initViewDate reads those fields directly. initViewDate writes
 * labelled ticket details into the text views and turns the ticket number into a QR image through
 * createZxingqrCode. It shows an "index/count" label only when the ticket is one of several.
 */
package com.pelleza.ytly.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.ElectronicTicket;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class OrderTicketFragment extends BaseFragmnet {
    TextView tvUserName, tvPrice, tvCode, tvName, tvAddress, tvSponsor, tvDate, tvIndex, tvStatus;
    ImageView ivCode;
    /**
     * Used only for the position label; count decides whether the label is shown at all.
     */
    int index, count;
    ElectronicTicket mElectronicTicket;

    public void setElectronicTicket(ElectronicTicket electronicTicket) {
        mElectronicTicket = electronicTicket;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_ticket;
    }

    @Override
    public void initView(View view) {
        tvUserName = view.findViewById(R.id.tvUserName);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvCode = view.findViewById(R.id.tvCode);
        tvName = view.findViewById(R.id.tvName);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvSponsor = view.findViewById(R.id.tvSponsor);
        tvDate = view.findViewById(R.id.tvDate);
        ivCode = view.findViewById(R.id.ivCode);
        tvIndex = view.findViewById(R.id.tvIndex);
        tvStatus = view.findViewById(R.id.tvStatus);
    }

    @Override
    public void initDate() {


    }

    @Override
    public void initViewDate(View view) {
        // Joins the name with the phone in parentheses; a null name with phone "123" gives
        // "(123)", and if both are null the text is empty.
        String s = "";
        s += mElectronicTicket.userName == null ? "" : mElectronicTicket.userName;
        s += mElectronicTicket.userPhone == null ? "" : "(" + mElectronicTicket.userPhone + ")";
        tvUserName.setText(s);
        // Formats to two decimals, so 12.5 shows as ￥12.50.
        tvPrice.setText("票价:" + String.format("￥%.2f", mElectronicTicket.goodPrice));
        tvCode.setText(mElectronicTicket.noteNo == null ? "" : mElectronicTicket.noteNo);
        // The name field is always cleared.
        tvName.setText("");
        tvAddress.setText("活动地址:" + (mElectronicTicket.goodAddress == null ? "" : mElectronicTicket.goodAddress));
        tvSponsor.setText("主办方:" + (mElectronicTicket.sponsorName == null ? "" : mElectronicTicket.sponsorName));
        tvDate.setText("活动日期:" + (mElectronicTicket.goodTime == null ? "" : mElectronicTicket.goodTime));
        tvStatus.setText(ElectronicTicket.getStatus(mElectronicTicket.noteStatus));
        // No image is set when there is no ticket number, so ivCode keeps whatever the layout gave
        // it.
        if (mElectronicTicket.noteNo != null)
            ivCode.setImageBitmap(createZxingqrCode(mElectronicTicket.noteNo));
        // With index 2 and count 3 the label reads "2/3"; with a single ticket the label is
        // hidden.
        if (count > 1) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(index + "/" + count);
        } else {
            tvIndex.setVisibility(View.GONE);
        }
    }

    /**
     * Asks ZXing for a 100 by 100 QR code with UTF-8 encoding, error correction level M and a
     * quiet-zone margin of 2 modules. Each set bit becomes an opaque black pixel and each clear
     * bit an opaque white one. RGB_565 is used because no transparency is needed. Any encoding
     * failure is printed and null is returned, which leaves the image view without a bitmap.
     */
    public static Bitmap createZxingqrCode(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();//设置二维码参数
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置编码
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);//设置二维码的容错性
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 100, 100, hints);//生成二维码
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Pixels are stored row by row, so module (x, y) sits at y * width + x.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, 100, 0, 0, width, height);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
