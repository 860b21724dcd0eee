/*
 * Base fragment that acts as its own click listener; its onClick handles no view ids, leaving
 * every click to subclass overrides.
 */
package com.miratro.app.base;

import android.view.View;

import com.jalmebex.base.BaseRequestFragment;

public class BaseFrag extends BaseRequestFragment implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
