package com.jalmebex.activity;

import android.view.View;

/**
 * 全屏浏览图片的点击监听器；MyImagePagerAdapter见到它时让图片完整显示
 */
public abstract class FullScreenPictureBrowse implements View.OnClickListener {
}
