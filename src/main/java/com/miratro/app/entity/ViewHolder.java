/*
 * Mutable public holder caching one row's image, text and button views.
 */
package com.miratro.app.entity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的控件缓存
 */
public class ViewHolder {
	public ImageView iv1, iv2, iv3;
	public TextView tv1, tv2, tv3, tv4;
	public ImageButton ib;
}
