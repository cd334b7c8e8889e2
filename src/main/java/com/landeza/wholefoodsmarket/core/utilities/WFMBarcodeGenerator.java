/*
 * Draws the signed-in user's stored affinity number as a UPC-A barcode bitmap and caches the last
 * result in static fields. getInstance keeps one shared instance but replaces the stored context
 * on every call, and getUserBarcode reads preferences and resources through that context. A number
 * equal to the cached one returns the cached drawable without drawing again.
 */
package com.landeza.wholefoodsmarket.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;

public class WFMBarcodeGenerator {

    private static Context mContext;
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static WFMBarcodeGenerator wfmBarcodeGenerator;
    private static BitmapDrawable sBitmapDraw;
    private static String sAffinityNumber;

    public static synchronized WFMBarcodeGenerator getInstance(Context context) {
        if (wfmBarcodeGenerator == null) {
            wfmBarcodeGenerator = new WFMBarcodeGenerator();
        }

        mContext = context;
        return wfmBarcodeGenerator;
    }

    public BitmapDrawable getUserBarcode() throws WriterException {
        WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager.getJanRainUserRecordVO();

        if (userRecordVO != null && userRecordVO.getJid() != null) {
            String affinityNumber = WFMPreferencesUtils.getInstance(mContext).getAffinityNumber(userRecordVO.getJid());

            // Only an 11-character number is drawn, since UPC-A carries 11 data digits and the
            // writer appends the check digit. Any other length, or a missing user or jid, returns
            // null.
            if (affinityNumber != null && !affinityNumber.isEmpty() && affinityNumber.length() == 11) {
                if (sAffinityNumber != null && sAffinityNumber.equalsIgnoreCase(affinityNumber)) {
                    return sBitmapDraw;
                } else {
                    BarcodeFormat barcodeFormat = BarcodeFormat.UPC_A;
                    com.google.zxing.common.BitMatrix bitMatrix
                            = new com.google.zxing.oned.UPCAWriter().encode(affinityNumber, barcodeFormat, 500, 175);

                    // 500 by 175 is only the requested size, so the real width and height are read
                    // back from the matrix.
                    int nWidth = bitMatrix.getWidth();
                    int nHeight = bitMatrix.getHeight();
                    int[] pixels = new int[nWidth * nHeight];
                    // Fills the pixels row by row: pixel (x, y) sits at index y times the width
                    // plus x, which matches the stride of nWidth given to setPixels.
                    for (int y = 0; y < nHeight; y++) {
                        int offset = y * nWidth;
                        for (int x = 0; x < nWidth; x++)
                            pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                    }

                    Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
                    sBitmapDraw = new BitmapDrawable(mContext.getResources(), bitmap);

                    sAffinityNumber = affinityNumber;
                    return sBitmapDraw;
                }
            }
        }

        return null;
    }
}
