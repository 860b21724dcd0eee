/*
 * Activity base that relays request messages between clients and RequestManager. receiveMessage
 * stores the client under its hashCode and forwards the message with this activity as the client.
 * A reply comes back either by client hash through sendMessage, or by a BaseResponse's request
 * code through handleMessage, which removes the client before delivering to it. The class also
 * provides image loading helpers and a reusable progress dialog that is shown only when the
 * network is connected.
 */
package com.jalmebex.base;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalmebex.R;
import com.jalmebex.manager.RequestManager;
import com.jalmebex.manager.UilManager;
import com.jalmebex.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 *
 * @description: 继承于FragmentActivity
 */
public abstract class BaseRequestSerlogFragmentActivity extends FragmentActivity implements IClient, IRequestAgent {
    private static final String TAG = "BaseRequestActivity";
    /**
     * Maps client hashCode to client. A response reaches its client only if its requestCode
     * matches a key here.
     */
    private SparseArray<IClient> mClients = new SparseArray<IClient>();
    /**
     * 网络加载对话框
     */
    private AlertDialog mProgressDialog;


    @Override
    public boolean attach(IClient client) {
        // A client with the same hash replaces the earlier entry.
        mClients.put(client.hashCode(), client);
        return true;
    }


    @Override
    public boolean detach(int clientHashCode) {
        mClients.delete(clientHashCode);
        return true;
    }


    @Override
    public boolean receiveMessage(IClient client, Message msg) {
        // The client is stored before the manager sees the message, so a reply can be matched to
        // it.
        attach(client);
        RequestManager manager = RequestManager.getDataManager();
        return manager.receiveMessage(this, msg);
    }


    @Override
    public boolean sendMessage(int hashCode, Message msg) {
        final IClient client = mClients.get(hashCode);
        // Leaves the client registered. An unknown hash returns false.
        return client == null ? false : client.handleMessage(msg);
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (null != msg.obj && BaseResponse.class.isInstance(msg.obj)) {
            BaseResponse response = (BaseResponse) msg.obj;
            int requestCode = response.getRequestCode();
            final IClient client = mClients.get(requestCode);
            // The client is removed before delivery, so a later response carrying the same code
            // returns false unless the client re-attaches.
            if (null != client) {
                detach(requestCode);
                return client.handleMessage(msg);
            }
        }
        return false;
    }


    @Override
    protected void onStop() {
        RequestManager manager = RequestManager.getDataManager();
        manager.detach(hashCode());
        // Later replies find no registered client.
        mClients.clear();

        super.onStop();
    }


    /**
     * 加载网络图片
     *
     * @param uri
     * @param img
     */
    public void loadImage(String uri, ImageView img) {
        if (!TextUtils.isEmpty(uri) && null != img) {
            ImageLoader loader = UilManager.getLoader();
            DisplayImageOptions option = UilManager.getOption();
            // Uses the shared display options but no display listener, unlike the fragment and the
            // other activity base.
            loader.displayImage(uri, img, option);
        }
    }


    /**
     * 加载网络图片，带有图片和进度加载监听器
     *
     * @param uri
     * @param img
     * @param loadingListener
     * @param progressListener
     */
    public void loadImage(String uri, ImageView img, ImageLoadingListener loadingListener, ImageLoadingProgressListener progressListener) {
        if (!TextUtils.isEmpty(uri) && null != img) {
            ImageLoader loader = UilManager.getLoader();
            DisplayImageOptions option = UilManager.getOption();
            // An empty or null URI, or a null view, skips loading. Otherwise the caller's
            // listeners receive the load and progress events.
            loader.displayImage(uri, img, option, loadingListener, progressListener);
        }
    }


    /**
     * 同步加载图片
     */
    public Bitmap loadImage(String uri) {
        ImageLoader loader = UilManager.getLoader();
        DisplayImageOptions option = UilManager.getOption();
        // Blocks the caller until the image is loaded or fails, then returns the Bitmap.
        return loader.loadImageSync(uri, option);
    }


    /**
     * 异步加载图片
     */
    public void loadImage(String uri, ImageLoadingListener listener) {
        ImageLoader loader = UilManager.getLoader();
        // The listener gets the result. The loader's default options apply, not
        // UilManager.getOption().
        loader.loadImage(uri, listener);
    }


    /**
     * 显示网络加载动画
     */
    public void showMyProgress() {
        // Nothing is created or shown when there is no connection.
        if (NetUtil.isConnnected()) {
            if (null == mProgressDialog) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_progress, null);
                mProgressDialog = new AlertDialog.Builder(this).setView(view).create();
                // Back can dismiss the dialog, but a touch outside it cannot.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            // The isShowing check keeps repeated calls from showing the dialog twice.
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
    }


    /**
     * 隐藏网络加载动画
     */
    public void hideMyProgress() {
        // No effect when the dialog was never built or is already dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


    public void myLog(String log) {
        Log.e(TAG, "Activity日志：" + log);
    }
}
