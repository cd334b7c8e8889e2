/*
 * AsyncTask with untyped parameters whose background step returns null.
 */
package com.landeza.wholefoodsmarket.qr;

import android.os.AsyncTask;

public class QrCodeGeneratorTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        return null;
    }
}
