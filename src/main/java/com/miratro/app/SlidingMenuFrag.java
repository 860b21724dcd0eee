/*
 * Builds a side menu of server channels plus three fixed entries (home, about, user), sharing one
 * static selection index. List rows use their position (0 and up) as the index, and fixed entries
 * use negative codes, so one int records whatever is selected. The selection changes on a tap on a
 * fixed entry, on a list row, or when other code calls changeSelectedItemFromRemote through the
 * static instance; after a tap that changes it, replaceTabsFrag is called. The menu is first shown
 * from the cached copy, then replaced by the server copy, which is also saved back to the cache.
 */
package com.miratro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataAllMenu;
import com.miratro.app.entity.ViewHolder;
import com.miratro.app.home.HomeTabsFrag;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.utils.Mylog;

import java.util.ArrayList;

public class SlidingMenuFrag extends BaseFrag {

	/**
	 * Negative so these codes never equal a list position.
	 */
	public static final int INDEX_USER = -1;
	public static final int INDEX_ABOUT = -2;
	public static final int INDEX_HOME = -11;
	/**
	 * Icon per list position; with ten entries, rows at position 10 and beyond get no icon.
	 */
	public static final int[] ICONS = new int[] { R.drawable.left_menu_0,
			R.drawable.left_menu_1, R.drawable.left_menu_2,
			R.drawable.left_menu_3, R.drawable.left_menu_4,
			R.drawable.left_menu_5, R.drawable.left_menu_6,
			R.drawable.left_menu_7, R.drawable.left_menu_8,
			R.drawable.left_menu_9 };
	/**
	 * Set in init so the static changeSelectedItemFromRemote can reach the views; null until the
	 * first view is created.
	 */
	private static SlidingMenuFrag instance;
	/**
	 * Static, so it outlives this fragment and is readable through getCurrentPosition; it starts
	 * on home.
	 */
	private static int sCurrentPosition = INDEX_HOME;
	private LvAdapter mAdapter;
	private View mLayAbout;
	private View mLayUser;
	private View mLayHome;

	public static int getCurrentPosition() {
		return sCurrentPosition;
	}

	/**
	 * Only stores the index; no background or list row is updated here.
	 */
	public static void setCurrentPosition(int sCurrentPosition) {
		Mylog.show("setCurrentPosition");
		SlidingMenuFrag.sCurrentPosition = sCurrentPosition;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.sliding_frag, null);
		init(layout);
		return layout;
	}

	private void init(View layout) {
		instance = this;
		mLayHome = layout.findViewById(R.id.layHome);
		mLayHome.setOnClickListener(this);
		mLayAbout = layout.findViewById(R.id.layAbout);
		mLayAbout.setOnClickListener(this);
		mLayUser = layout.findViewById(R.id.layUser);
		mLayUser.setOnClickListener(this);
		ListView lv = (ListView) layout.findViewById(R.id.listView1);
		// Reused when the view is recreated, so the loaded menu survives.
		if (mAdapter == null)
			mAdapter = new LvAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(mAdapter);
		// The cached menu is shown at once and tabs are rebuilt from it. download then replaces it
		// with the server copy.
		if (Mydata.allMenu != null) {
			mAdapter.refresh(Mydata.allMenu);
			MainActivity.replaceTabsFrag();
		}
		// Runs whether or not a cached menu was shown.
		download();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layHome:
			changeSelectedItem(v, INDEX_HOME);
			break;
		case R.id.layAbout:
			changeSelectedItem(v, INDEX_ABOUT);
			break;
		case R.id.layUser:
			changeSelectedItem(v, INDEX_USER);
			break;
		default:
			break;
		}
	}

	/**
	 * Re-tapping the selected entry only sends the pager to its first page. A new entry moves the
	 * highlight, redraws the list (with a negative index no row stays highlighted), rebuilds the
	 * tabs and highlights the tapped view.
	 */
	private void changeSelectedItem(View v, int index) {
		// Called in both branches, before the selection is compared.
		MainActivity.instance.toggle();
		if (sCurrentPosition == index) {
			HomeTabsFrag.setPagerCurrentItem(0);
			myLog("sCurrentPosition == index");
		} else {
			// The old highlight must be cleared before sCurrentPosition is overwritten, because
			// changeOtherItemBackground takes the old index.
			changeOtherItemBackground(sCurrentPosition);
			sCurrentPosition = index;
			mAdapter.notifyDataSetInvalidated();
			MainActivity.replaceTabsFrag();
			v.setBackgroundResource(R.drawable.btn_menu_selected_bg);
		}
	}

	/**
	 * Same as changeSelectedItem but without toggle or replaceTabsFrag. With no instance yet, only
	 * the pager reset happens and the index is not stored: for example, INDEX_ABOUT passed before
	 * any menu view exists leaves sCurrentPosition unchanged.
	 */
	public static void changeSelectedItemFromRemote(int index) {
		if (sCurrentPosition == index || instance == null)
			HomeTabsFrag.setPagerCurrentItem(0);
		else {
			instance.changeOtherItemBackground(sCurrentPosition);
			sCurrentPosition = index;
			instance.mAdapter.notifyDataSetInvalidated();
			// Only fixed entries are highlighted here; a non-negative index is shown by the list
			// redraw above.
			switch (index) {
			case INDEX_ABOUT:
				instance.mLayAbout
						.setBackgroundResource(R.drawable.btn_menu_selected_bg);
				break;
			case INDEX_HOME:
				instance.mLayHome
						.setBackgroundResource(R.drawable.btn_menu_selected_bg);
				break;
			case INDEX_USER:
				instance.mLayUser
						.setBackgroundResource(R.drawable.btn_menu_selected_bg);
				break;
			}
		}

	}

	/**
	 * A list position (0 or more) matches no case; list rows lose their highlight through the
	 * adapter redraw instead.
	 */
	private void changeOtherItemBackground(int lastItem) {
		switch (lastItem) {
		case INDEX_ABOUT:
			mLayAbout.setBackgroundResource(R.drawable.sel_menu_item);
			break;
		case INDEX_HOME:
			mLayHome.setBackgroundResource(R.drawable.sel_menu_item);
			break;
		case INDEX_USER:
			mLayUser.setBackgroundResource(R.drawable.sel_menu_item);
			break;
		}
	}

	class LvAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		ArrayList<DataAllMenu.DataMenu> data = new ArrayList<DataAllMenu.DataMenu>();

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Copies the entries into the adapter's own list, so later changes to the passed list are
		 * not shown until the next refresh.
		 */
		public void refresh(ArrayList<DataAllMenu.DataMenu> list) {
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Rows read from data directly in getView rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view gets its holder in the tag; a recycled one reuses it, so views are
			// looked up once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.menu_lv_item, null);
				holder = new ViewHolder();
				holder.iv1 = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DataAllMenu.DataMenu d = data.get(position);
			if (d != null)
				holder.tv1.setText(d.name);

			int length = ICONS.length;
			if (position < length) {
				holder.iv1.setImageResource(ICONS[position]);
			} else {
				holder.iv1.setImageDrawable(null);
			}
			// Matches only when the selection is a list position; for a fixed entry's negative
			// index every row gets the normal background.
			if (position == sCurrentPosition) {
				convertView.setBackgroundResource(R.drawable.btn_menu_selected_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.sel_menu_item);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Runs even when the same row is tapped again; unlike the fixed entries, that re-tap
			// leaves the pager and tabs untouched.
			changeOtherItemBackground(sCurrentPosition);
			MainActivity.instance.toggle();
			if (position != sCurrentPosition) {
				sCurrentPosition = position;
				MainActivity.setMenuTouchModeAbove(true);
				notifyDataSetInvalidated();
				MainActivity.replaceTabsFrag();
			}
		}

	}

	/**
	 * A reply with data replaces the cached menu, saves it and refreshes the list; a reply without
	 * data leaves the cached menu shown. The tabs are not rebuilt here.
	 */
	private void download() {
		BaseRequest request = new BaseRequest() {
			@Override
			public void onDispatchMessage(Object response) {
				DataAllMenu d = (DataAllMenu) response;
				if (d.data != null) {
					Mydata.allMenu = d.data;
					Mydata.saveAllMenu();
					mAdapter.refresh(d.data);
				}
			}

			@Override
			public String getUrl() {
				return "https://api.example/fetch/app2.php?a=get_channel";
			}

			@Override
			public Class<? extends BaseResponse> getResponseClass() {
				return DataAllMenu.class;
			}
		};
		request.execute(null, this);
	}

}
