/*
 * Shows an image fetched by source string, loading it in the background and tracking progress with
 * three flags: queued, loading and loaded. load only hands the view to the application's image
 * queue. startImageLoad runs an AsyncTask that fetches through the bitmap cache and reports to
 * loadComplete or loadFailed. Each of those releases the queue slot and notifies the optional
 * listener. unload reverses all of this, and loadSynchronous fetches the URL on the calling thread
 * instead.
 */
package com.telnerel.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ImageReference;

import java.io.InputStream;
import java.net.URL;

public class WebImage extends ImageView {
    protected static final String TAG = "WebImage";
    public String src = "";
    /**
     * When true, setBitmap resizes the view to the bitmap's pixel size, keeping the view's current
     * top-left corner.
     */
    public boolean autoSize = false;
    private boolean _isLoaded = false;
    private boolean _isLoading = false;
    private boolean _isQueued = false;
    private OnLoadListener _onLoadListener;
    private int _BitmapWidth, _BitmapHeight;
    public ImageLoaderTask loaderTask;
    public TelnerelApplication APP;
    private Bitmap _ImageBitmap;
    public interface OnLoadListener {
        void onLoad(WebImage W);
    }
    public WebImage(TelnerelApplication app) {
        super(app);
        APP=app;
    }
    public void setOnLoadListener(OnLoadListener listener) {
        _onLoadListener = listener;
    }

    public void loadImageRef(ImageReference IR) {
        src=IR.src;
        load();
    }
    public void load() {
        // Does nothing while a load is running, after one has finished, or when src is empty. To
        // show a new src after a load, call unload first.
        if(!_isLoading && !_isLoaded)
            if(!src.equals("")) {
                // hand it to the image queue, which starts the load later
                _isQueued=true;
                APP.imageQueue.add(this);
            }
    }
    /**
     * The same guard as in load keeps a second task from starting for this view.
     */
    public void startImageLoad() {
        if(!_isLoading && !_isLoaded) {
            _isLoading = true;
            loaderTask = new ImageLoaderTask();
            loaderTask.execute(this);
        }
    }
    public boolean isLoaded() {
        return _isLoaded;
    }
    public void unload() {
        // The bitmap is cleared from the view before it is recycled, so the view never draws a
        // recycled bitmap. The queue slot is released here too, as in loadComplete and loadFailed,
        // and a running load is cancelled, so its result never reaches the view; load starts anew.
        if(loaderTask != null) {
            loaderTask.cancel(false);
            loaderTask = null;
        }
        setImageBitmap(null);
        _isLoaded = false;
        _isLoading = false;
        if(_isQueued) {
            APP.imageQueue.finish(this);
            _isQueued = false;
        }
        if(_ImageBitmap != null) {
            APP.logBitmapUnload(_ImageBitmap, src);
            _ImageBitmap.recycle();
            _ImageBitmap=null;
        }
    }
    /**
     * Blocks the calling thread on the network read. The listener fires whether or not decoding
     * succeeded, and a failure leaves any earlier bitmap in place.
     */
    public void loadSynchronous() {
        if(!src.equals("")) {
            // download it from the web here.
            try {
                InputStream stream = (InputStream)new URL(src).getContent();
                BitmapDrawable D = new BitmapDrawable(stream);
                stream.close();
                setBitmap(D.getBitmap());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (_onLoadListener != null)
                _onLoadListener.onLoad(this);
        }
    }
    public void scaleCenter() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }
    public void scaleMatrix() {
        setScaleType(ScaleType.MATRIX);
    }
    private void setBitmap(Bitmap BM) {
        // The previous bitmap is recycled before the new one is stored, so the view keeps at most
        // one bitmap of its own.
        if(_ImageBitmap != null) {
            // get rid of the old one
            _ImageBitmap.recycle();
            _ImageBitmap=null;
        }
        APP.logBitmapLoad(BM, src);
        _ImageBitmap = BM;
        setImageBitmap(_ImageBitmap);
        _BitmapWidth = _ImageBitmap.getWidth();
        _BitmapHeight = _ImageBitmap.getHeight();
        _isLoaded = true;
        if (autoSize) {
            layout(getLeft(), getTop(), getLeft() + _BitmapWidth, getTop() + _BitmapHeight);
        }
    }
    public int getBitmapWidth() {
        return _BitmapWidth;
    }
    public int getBitmapHeight() {
        return _BitmapHeight;
    }
    public void loadComplete(Bitmap BM) {
        _isLoading = false;
        if(_isQueued) {
            APP.imageQueue.finish(this);
            _isQueued=false;
        }
        // A null bitmap leaves the current image untouched, yet the listener is still told that
        // the load ended.
        if(BM!=null)
            this.setBitmap(BM);
        loaderTask = null;
        if (_onLoadListener != null) {
            _onLoadListener.onLoad(this);
        }
    }
    public void loadFailed() {
        _isLoading = false;
        if(_isQueued) {
            APP.imageQueue.finish(this);
            _isQueued=false;
        }
        loaderTask = null;
        if (_onLoadListener != null) {
            _onLoadListener.onLoad(this);
        }
    }
    private class ImageLoaderTask extends AsyncTask<WebImage, Void, Bitmap> {
        private WebImage IMG;
        /**
         * Runs on a worker thread and keeps the view so that onPostExecute, which runs on the UI
         * thread, can report back to it. A task cancelled by unload never reaches onPostExecute.
         */
        @Override
        protected Bitmap doInBackground(WebImage... ILIST) {
            IMG = ILIST[0];
            return IMG.APP.loadCacheBitmap(IMG.src);
        }
        @Override
        protected void onPostExecute(Bitmap BM) {
            if(BM == null) {
                // load failed
                IMG.loadFailed();
            }
            else {
                // success
                IMG.loadComplete(BM);
            }
        }
    }

}
