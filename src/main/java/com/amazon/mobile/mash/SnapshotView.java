/*
 * Freezes a web view's current look into a bitmap and shows it as an image. takeSnapshot draws the
 * view into an ARGB_8888 bitmap of the same size. show makes the image visible, and hide hides it
 * and drops the bitmap. mSnapshot holds the bitmap from takeSnapshot until hide.
 */
package com.amazon.mobile.mash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * A picture of the page a web view showed before it navigated, laid over the web view so the old
 * page can animate out while the new one loads.
 */
public class SnapshotView extends ImageView {
    private Bitmap mSnapshot;

    public SnapshotView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a picture of the web view as it is now; it shows once {@link #show()} is called. */
    public void takeSnapshot(final WebView webView) {
        // A view that is not yet laid out has zero size, and createBitmap rejects that. In that
        // case no snapshot is taken, and any earlier snapshot stays.
        if (webView.getWidth() > 0 && webView.getHeight() > 0) {
            mSnapshot = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(mSnapshot));
            setImageBitmap(mSnapshot);
        }
    }

    /**
     * True from a successful takeSnapshot until hide.
     */
    public boolean hasSnapshot() {
        return mSnapshot != null;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /** Drops the picture, leaving the web view uncovered and still. */
    public void hide(final WebView webView) {
        setVisibility(View.GONE);
        setImageBitmap(null);
        mSnapshot = null;
        // Any animation set on the web view is cleared along with the picture.
        webView.clearAnimation();
    }
}
