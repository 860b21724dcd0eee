/*
 * Pager adapter that shows one remotely loaded image per page, taken from a string array of image
 * URIs, with a per-page spinner driven by Universal Image Loader callbacks. instantiateItem
 * inflates each page, adds it to the container and returns it as its own key. That is why
 * isViewFromObject compares the view with that object and destroyItem removes it. An optional
 * click listener receives the page index and the whole array through view tags. The adapter also
 * supplies icon resources for a page indicator and saves no state.
 */
package com.jalmebex.activity.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalmebex.R;
import com.jalmebex.activity.FullScreenPictureBrowse;
import com.jalmebex.manager.UilManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.IconPagerAdapter;

public class MyImagePagerAdapter extends PagerAdapter implements IconPagerAdapter {
    protected static final String TAG = "MyImagePagerAdapter";
    private String[] images;
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;//图片点击监听器
    

    /**
     * Icons are picked by index modulo the array length, so any page count maps to an entry.
     */
    protected final int[] ICONS = new int[] {
            R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher,
    };

    public MyImagePagerAdapter(String[] images, LayoutInflater inflater) {
        this.images = images;
        mInflater = inflater;
    }
    /**
     * When a listener is given it is attached to every page's image; without one, pages are not
     * clickable.
     */
    public MyImagePagerAdapter(String[] images, LayoutInflater inflater,View.OnClickListener mOnClickListener) {
    	this.images = images;
    	mInflater = inflater;
    	this.mOnClickListener = mOnClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        // Only a FullScreenPictureBrowse listener gets FIT_CENTER, so the whole picture shows.
        // Other pages keep the layout's scale type.
        if(FullScreenPictureBrowse.class.isInstance(mOnClickListener)){
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
        if(mOnClickListener!=null){
        	// The plain tag holds the page index and R.id.tag_imgs holds the whole array, so one
        	// shared listener can tell which picture was tapped and reach the others.
        	imageView.setTag(position);
        	imageView.setTag(R.id.tag_imgs, images);
        	imageView.setOnClickListener(mOnClickListener);
        }
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        
        // Loader and display options come from UilManager, so every page shares the same
        // configuration.
        ImageLoader loader = UilManager.getLoader();
        DisplayImageOptions option = UilManager.getOption();
		loader.displayImage(images[position], imageView, option, new SimpleImageLoadingListener() {
			 @Override
	            public void onLoadingStarted(String imageUri, View view) {
	                spinner.setVisibility(View.VISIBLE);
	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                String message = null;
	                // Turns the loader's failure type into a log message; the spinner is hidden on
	                // failure as well as on success.
	                switch (failReason.getType()) {
	                    case IO_ERROR:
	                        message = "Input/Output error";
	                        break;
	                    case DECODING_ERROR:
	                        message = "Image can't be decoded";
	                        break;
	                    case NETWORK_DENIED:
	                        message = "Downloads are denied";
	                        break;
	                    case OUT_OF_MEMORY:
	                        message = "Out Of Memory error";
	                        break;
	                    case UNKNOWN:
	                        message = "Unknown error";
	                        break;
	                }
	                Log.e(TAG, message);

	                spinner.setVisibility(View.GONE);
	            }

	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                spinner.setVisibility(View.GONE);
	            }
		});
        
        // The page is added at index 0 of the container, and the returned layout is the key the
        // pager later hands to isViewFromObject and destroyItem.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager stores nothing for this adapter, which matches the empty
        // restoreState.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

	@Override
	public int getIconResId(int index) {
		// Example: with four icons, index 5 gives ICONS[1].
		return ICONS[index % ICONS.length];
	}

}
