/*
 * Fills a tabbed ViewPager with the sub menus of the menu entry currently selected in
 * SlidingMenuFrag, and keeps the title-bar login icon in step with the login state. onCreateView
 * publishes the fragment through the static instance and calls init, which copies that menu's subs
 * from Mydata.allMenu into mData, sets the title and wires the adapter to the pager and indicator.
 * refresh later swaps mData from outside and bumps mRefreshes so every page is rebuilt. On each
 * page change, MainActivity is told whether the sliding menu may be swiped open. onDestroyView
 * clears instance and layout, so refresh and onSetTitleBarRightButton need a live view.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataAllMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * Shows the sub menus of the selected menu as swipeable tabs, driven by a
 * {@link com.viewpagerindicator.TabPageIndicator}.
 */
public class TabsFrag extends BaseFrag {

	/**
	 * Holds the fragment whose view currently exists; it is set in onCreateView and cleared in
	 * onDestroyView, so callers must check it for null.
	 */
	public static TabsFrag instance;
	
    private FragmentPagerAdapter mPagerAdapter;

    ArrayList<DataAllMenu.DataSubMenu> mData = new ArrayList<>();
    /** Counts refresh calls; page ids carry it, so a refresh builds new pages instead of reusing cached ones. */
    private int mRefreshes;
    private View layout;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	instance = this;
    	layout = inflater.inflate(R.layout.simple_tabs,null);
		init(layout);
		return layout;
	}
    
    @Override
    public void onDestroyView() {
    	layout = null;
    	instance = null;
    	super.onDestroyView();
    }
    
    /**
     * Replaces the tabs with subs, and a null list gives zero pages. It uses the adapter and
     * layout made by onCreateView, so it may only run while the view exists. mRefreshes is bumped
     * before notifying so that every item id changes.
     */
    public void refresh(ArrayList<DataAllMenu.DataSubMenu> subs){
    	mData.clear();
		if (subs != null) {
			mData.addAll(subs);
		}
		mRefreshes++;
		mPagerAdapter.notifyDataSetChanged();
		((TabPageIndicator) layout.findViewById(R.id.indicator)).notifyDataSetChanged();
	}
    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
		switch (v.getId()) {
		case R.id.ibTitleBarRight:
			// The login screen is started from the activity with request code 11, so the result
			// arrives in the activity's onActivityResult rather than in this fragment's.
			if (Mydata.isNotLogin()) {
				getActivity().startActivityForResult(new Intent(getActivity(),
						LoginAct.class), 11);
			} else {
				// When logged in, the sliding menu selection is set to the user center before this
				// tabs fragment is replaced.
				SlidingMenuFrag.changeSelectedItemFromRemote(SlidingMenuFrag.INDEX_USER);
				MainActivity.replaceTabsFrag();
			}
			break;

		default:
			break;
		}
    }
    /**
     * Redraws the login icon after the login state changes; it reads layout, so the view must
     * exist.
     */
    public void onSetTitleBarRightButton(){
		ImageButton ibTitleBarRight = (ImageButton) layout.findViewById(R.id.ibTitleBarRight);
		if (Mydata.isNotLogin()) {
			ibTitleBarRight.setImageResource(R.drawable.ic_login_not);
		} else {
			ibTitleBarRight.setImageResource(R.drawable.ic_login_had);
		}
    }
    private void init(View layout) {

		ImageButton ibTitleBarRight = (ImageButton) layout.findViewById(R.id.ibTitleBarRight);
		if (Mydata.isNotLogin()) {
			ibTitleBarRight.setImageResource(R.drawable.ic_login_not);
		} else {
			ibTitleBarRight.setImageResource(R.drawable.ic_login_had);
		}
		ibTitleBarRight.setOnClickListener(this);
		// A missing menu list or an out-of-range position leaves mData empty and the title
		// unchanged, which gives a pager with no pages.
		int position = SlidingMenuFrag.getCurrentPosition();
		// init runs again when the view is recreated, so the tabs are built anew
		mData.clear();
		TabPageIndicator ind = (TabPageIndicator) layout.findViewById(R.id.indicator);
        if (Mydata.allMenu != null && position >= 0 && position < Mydata.allMenu.size()) {
        	DataAllMenu.DataMenu menu = Mydata.allMenu.get(position);
        	if (menu.sub != null) {
				mData.addAll(menu.sub);
			} else if(menu!=null){
				// a menu without sub menus is shown as a single page without tabs
				mData.add(menu);
				ind.setVisibility(View.GONE);
			}
        	TextView tvTitleBarTitle = (TextView)layout.findViewById(R.id.tvTitleBarTitle);
        	if (menu != null)
        		tvTitleBarTitle.setText(menu.name);
		}
		
        // The child fragment manager makes the page fragments belong to this fragment, so they go
        // away with it.
        mPagerAdapter = new SubMenuPagerAdapter(getChildFragmentManager());

        ViewPager pager = (ViewPager)layout.findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);
        
        ind.setViewPager(pager);
        ind.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int item) {
				// the sliding menu can only be swiped open from the first page
				if (item == 0) {
					MainActivity.setMenuTouchModeAbove(true);
				} else {
					MainActivity.setMenuTouchModeAbove(false);
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
    }

    class SubMenuPagerAdapter extends FragmentPagerAdapter {
        public SubMenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// A url containing "/index.php" picks the embedded web view; a null item or null url
        	// falls through to TabContenFrag.
        	DataAllMenu.DataSubMenu info = mData.get(position);
        			
            if (info != null && info.url != null && info.url.contains("/index.php")) {
				return UniversalCustomInnerWebViewFrag.newInstance(info);
			} else {
				return TabContenFrag.newInstance(info);
			}
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return mData.get(position).name;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            // The upper 32 bits hold the refresh count and the lower bits hold the position. For
            // example, after 2 refreshes page 3 gets (2 << 32) + 3 = 8589934595. The cast to long
            // comes first because an int shifted by 32 is unchanged. FragmentPagerAdapter looks up
            // cached fragments by this id, so a new id makes it call getItem.
            return ((long) mRefreshes << 32) + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale, so notifyDataSetChanged removes them all and
            // asks the adapter for each page again.
            return POSITION_NONE;
        }
    }
}
