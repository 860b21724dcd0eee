/*
 * Fragment that relays messages between request clients and the shared RequestManager.
 * receiveMessage registers the calling client in a SparseArray keyed by its hashCode, then
 * forwards the message to the manager with this fragment as the client. Replies come back through
 * sendMessage, looked up by client hash, or through handleMessage, looked up by the request code
 * of a BaseResponse. onStop detaches the fragment from the manager and drops every registered
 * client, so any reply arriving later finds no client and returns false. It also offers helpers
 * that show network images in views.
 */
package com.jalmebex.base;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.jalmebex.manager.RequestManager;
import com.jalmebex.manager.UilManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class BaseRequestFragment extends Fragment implements IClient, IRequestAgent
{

    /**
     * Keyed by IClient.hashCode(). A BaseResponse is routed back only if its request code equals
     * one of these keys.
     */
    private SparseArray<IClient> mClients = new SparseArray<IClient>();
    private static final String TAG = "BaseRequestFragment";


    @Override
    public boolean attach(IClient client)
    {
        // put replaces any client already stored under the same hash.
        mClients.put(client.hashCode(), client);
        return true;
    }


    @Override
    public boolean detach(int clientHashCode)
    {
        mClients.delete(clientHashCode);
        return true;
    }


    @Override
    public boolean receiveMessage(IClient client, Message msg)
    {
        // The client is registered before forwarding, so it can be found when the reply comes
        // back.
        attach(client);
        RequestManager manager = RequestManager.getDataManager();
        return manager.receiveMessage(this, msg);
    }


    @Override
    public boolean sendMessage(int hashCode, Message msg)
    {
        final IClient client = mClients.get(hashCode);
        return client == null ? false : client.handleMessage(msg);
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        // isInstance is false for a null obj, but msg itself must not be null.
        if (BaseResponse.class.isInstance(msg.obj))
        {
            BaseResponse response = (BaseResponse) msg.obj;
            int requestCode = response.getRequestCode();
            // The client stays registered after delivery and remains in the map until detach or
            // onStop.
            final IClient client = mClients.get(requestCode);
            if (null != client)
            {
                return client.handleMessage(msg);
            }
        }
        return false;
    }


    @Override
    public void onStop()
    {
        RequestManager dataManager = RequestManager.getDataManager();
        // After this clear, replies arriving after stop find no client.
        dataManager.detach(this.hashCode());
        mClients.clear();

        super.onStop();
    }


    public void myLog(String log)
    {
        Log.e(TAG, "Fragment的日志：" + log);
    }


    /**
     * 加载网络图片
     * 
     * @param uri
     * @param img
     */
    public void loadImage(String uri, ImageView img)
    {
        // An empty or null URI, or a null view, is skipped silently.
        if (!TextUtils.isEmpty(uri) && null != img)
        {
            ImageLoader loader = UilManager.getLoader();
            DisplayImageOptions option = UilManager.getOption();
            // The shared first-display listener from UilManager is attached to every call.
            loader.displayImage(uri, img, option, UilManager.sAnimateFirstDisplayListener);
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
    public void loadImage(String uri, ImageView img, ImageLoadingListener loadingListener, ImageLoadingProgressListener progressListener)
    {
        // Same guard as above, but the caller's listeners are used in place of the shared one.
        if (!TextUtils.isEmpty(uri) && null != img)
        {
            ImageLoader loader = UilManager.getLoader();
            DisplayImageOptions option = UilManager.getOption();
            loader.displayImage(uri, img, option, loadingListener, progressListener);
        }
    }
}
