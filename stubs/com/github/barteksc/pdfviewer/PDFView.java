// Stand-in for AndroidPdfViewer's PDFView: a list of pages drawn by android.graphics.pdf.PdfRenderer, each when it scrolls into view.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.IOException;

/**
 * Pages are ImageView rows of a ListView drawn with PdfRenderer, unlike the library's PDFView,
 * which is a RelativeLayout that draws pages with Pdfium.
 */
public class PDFView extends ListView {

    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mFd;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File mFile;
        private int mSpacingDp;
        private OnErrorListener mOnError;

        private Configurator(File file) {
            mFile = file;
        }

        /** Gap between pages, in dp. */
        public Configurator spacing(int dp) {
            mSpacingDp = dp;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            mOnError = listener;
            return this;
        }

        /**
         * Opens the document on the calling thread, unlike the library, whose load() decodes the
         * document in a background task.
         */
        public void load() {
            close();
            setDividerHeight((int) (mSpacingDp * getResources().getDisplayMetrics().density));
            try {
                mFd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
                mRenderer = new PdfRenderer(mFd);
                setAdapter(new Pages());
            } catch (IOException | RuntimeException | LinkageError e) {
                close();
                if (mOnError != null) mOnError.onError(e);
                else Log.e("PDFView", "load failed", e);
            }
        }
    }

    private void close() {
        setAdapter(null);
        try {
            if (mRenderer != null) mRenderer.close();
            if (mFd != null) mFd.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
        mRenderer = null;
        mFd = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }

    private class Pages extends BaseAdapter {
        @Override
        public int getCount() {
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            view.setAdjustViewBounds(true);
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            PdfRenderer.Page page = mRenderer.openPage(position);
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                view.setImageBitmap(bitmap);
            } finally {
                page.close();
            }
            return view;
        }
    }
}
