/*
 * Renders the home tab: a header with an auto-advancing banner and six grid tiles, above a
 * pull-to-refresh grid of goods. The DataObj set through newInstance or restored in onCreate feeds
 * the header, and it must be present before onCreateView because init reads its gezi list without
 * checks. GvAdapter fills the grid through page requests, shows the progress bar while one runs,
 * and rewrites the preference cache when page 1 comes back. Clicks on tiles, banners and goods
 * open UniversalGoodsAct, UniversalCustomWebViewAct, the goods web view or the BaiChuanUtil detail
 * view.
 */
package com.miratro.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miratro.app.MyApp;
import com.miratro.app.R;
import com.miratro.app.UniversalCustomWebViewAct;
import com.miratro.app.UniversalGoodDetailWebViewAct;
import com.miratro.app.baichuan.BaiChuanUtil;
import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.CollectUtil;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.ViewHolder;
import com.miratro.app.universal.UniversalGoodsAct;
import com.miratro.app.util.CustomMasterViewPager;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.activity.adapter.DanPullToRefreshHeadGridViewAdapter;
import com.jalmebex.activity.adapter.MyImagePagerAdapter;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.utils.Mylog;
import com.jalmebex.utils.PriceUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeNavigationFrag extends BaseFrag {
    /**
     * Created on the first init and reused when this instance rebuilds its view, so later
     * onCreateView calls hand the same adapter to the new grid.
     */
    private GvAdapter mAdapter;
    /**
     * Never reset, so only the first request this instance makes is forced to page 1.
     */
    private boolean mHaveInit = false;
    private ProgressBar mProgress;
    /**
     * Source of the header: gezi feeds the six tiles and hdp the banner; init and onClick index
     * gezi from 0 to 5 without checks, so it needs at least six entries.
     */
    private DataObj mContent;
    private View mHeaderView;
    /**
     * Sent as the from extra whenever a good opens in UniversalGoodDetailWebViewAct.
     */
    public final static int FROM_HOME_FRAG = 8888;
    /**
     * Static, so it holds the last good clicked in any instance of this fragment, not just this
     * one.
     */
    private static DataUniversalGood sData;
    private static final String KEY_CONTENT = "HomeNavigationFrag:Content";
    /** The banner's auto-advance loop; onDestroyView removes it from the pager. */
    private Runnable mBannerCycle;

    /**
     * Maps each tile id to the gezi entry at the same index and opens UniversalGoodsAct with a
     * fixed title and that url; for any other id the activity still starts, carrying a DataHdp
     * with no title or url.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent(getActivity(), UniversalGoodsAct.class);
        DataHdp data = new DataHdp();
        switch (v.getId()) {
            case R.id.gezi_1: {
                data.tilte = "今日推荐";
                data.url = mContent.gezi.get(0).url;
                break;
            }
            case R.id.gezi_2: {
                data.tilte = "今日推荐";
                data.url = mContent.gezi.get(1).url;
                break;
            }
            case R.id.gezi_3: {
                data.tilte = "今日推荐";
                data.url = mContent.gezi.get(2).url;
                break;
            }
            case R.id.gezi_4: {
                data.tilte = "今日推荐";
                data.url = mContent.gezi.get(3).url;
                break;
            }
            case R.id.gezi_5: {
                data.tilte = "今日推荐";
                data.url = mContent.gezi.get(4).url;
                break;
            }
            case R.id.gezi_6: {
                data.tilte = "今日推荐";
                data.url = mContent.gezi.get(5).url;
                break;
            }
            default:
                break;
        }

        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * The data is kept in a field; onSaveInstanceState and onCreate carry it over a recreation.
     */
    public static HomeNavigationFrag newInstance(DataObj dataNav) {
        HomeNavigationFrag fragment = new HomeNavigationFrag();
        fragment.mContent = dataNav;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the bundle is null and the value set by newInstance stays; after
        // recreation the saved copy replaces it.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = (DataObj) savedInstanceState.getSerializable(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole payload, goods included, goes into the saved state, so DataObj and every type
        // it holds must remain Serializable.
        outState.putSerializable(KEY_CONTENT, mContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_frag, null);
        init(layout, inflater);

        return layout;
    }

    private void init(View layout, LayoutInflater inflater) {
        mProgress = (ProgressBar) layout.findViewById(R.id.progressBar1);

        MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView) layout
                .findViewById(R.id.myPullToRefreshHeaderGridView1);

        mHeaderView = inflater.inflate(R.layout.home_header, null);

        // 设置6个格子布局
        LinearLayout geziMain = (LinearLayout) mHeaderView
                .findViewById(R.id.gezi_main);
        geziMain.setVisibility(View.VISIBLE);
        // Each tile is cast to ImageView before its picture loads, so all six ids must be
        // ImageViews in home_header.
        View v1 = mHeaderView.findViewById(R.id.gezi_1);
        View v2 = mHeaderView.findViewById(R.id.gezi_2);
        View v3 = mHeaderView.findViewById(R.id.gezi_3);
        View v4 = mHeaderView.findViewById(R.id.gezi_4);
        View v5 = mHeaderView.findViewById(R.id.gezi_5);
        View v6 = mHeaderView.findViewById(R.id.gezi_6);

        // 设置可以点击
        v1.setClickable(true);
        v2.setClickable(true);
        v3.setClickable(true);
        v4.setClickable(true);
        v5.setClickable(true);
        v6.setClickable(true);
        // All six share the fragment's onClick, which tells them apart by view id.
        v1.setOnClickListener(this);
        v2.setOnClickListener(this);
        v3.setOnClickListener(this);
        v4.setOnClickListener(this);
        v5.setOnClickListener(this);
        v6.setOnClickListener(this);

        // 设置图片
        loadImage(mContent.gezi.get(0).picurl, (ImageView) v1);
        loadImage(mContent.gezi.get(1).picurl, (ImageView) v2);
        loadImage(mContent.gezi.get(2).picurl, (ImageView) v3);
        loadImage(mContent.gezi.get(3).picurl, (ImageView) v4);
        loadImage(mContent.gezi.get(4).picurl, (ImageView) v5);
        loadImage(mContent.gezi.get(5).picurl, (ImageView) v6);

        // The header takes the grid's leading positions, which onItemClick skips by subtracting 2
        // from the clicked position.
        gv.getRefreshableView().addHeaderView(mHeaderView);

        // 添加适配器
        if (mAdapter == null) {
            mAdapter = new GvAdapter();
        }

        mAdapter.initListView(gv);// 初次初始化数据给gridView

        initViewPager();
    }

    /**
     * Fills the goods grid and supplies the base adapter's hooks: the request agent, the page
     * parameter and a HomeBaseRequest whose goods feed refreshData. It also listens for clicks on
     * grid items and on every row's collect button.
     */
    private class GvAdapter extends DanPullToRefreshHeadGridViewAdapter
            implements
            AdapterView.OnItemClickListener,
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Collect clicks land here; the good comes from the button's tag, which getView
            // rewrites on each bind, so a recycled row acts on the good it currently shows.
            DataUniversalGood d = (DataUniversalGood) v.getTag();
            CollectUtil.postCollect(d, (ImageButton) v, HomeNavigationFrag.this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The clicked position counts the header slots, so position 2 maps to item 0 and
            // position 5 to item 3.
            sData = (DataUniversalGood) getItem(position - 2);
            // Goods without open_iid open in the app's web view tagged with FROM_HOME_FRAG; goods
            // that have one are shown through BaiChuanUtil.
            if (TextUtils.isEmpty(sData.open_iid)) {
                Intent intent = new Intent(getActivity(), UniversalGoodDetailWebViewAct.class);
                intent.putExtra("data", sData);
                intent.putExtra("from", FROM_HOME_FRAG);
                startActivity(intent);
            } else {
                BaiChuanUtil.showTaokeItemDetail(getActivity(),
                        sData.open_iid);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and reused through the row's tag; every
            // bound field is then set again for the current good, so nothing carries over from a
            // recycled row.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(
                        R.layout.tab_content_gv_item, null);

                holder = new ViewHolder();
                holder.iv1 = (ImageView) convertView
                        .findViewById(R.id.ivContent);
                holder.iv2 = (ImageView) convertView.findViewById(R.id.ivNew);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tv2 = (TextView) convertView
                        .findViewById(R.id.tvPriceNow);
                holder.tv3 = (TextView) convertView
                        .findViewById(R.id.tvPriceBefore);
                PriceUtil.setUnderLine(holder.tv3);
                holder.tv4 = (TextView) convertView.findViewById(R.id.tvFrom);
                holder.ib = (ImageButton) convertView
                        .findViewById(R.id.ibCollect);
                holder.ib.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DataUniversalGood d = (DataUniversalGood) getItem(position);

            // 收藏
            holder.ib.setTag(d);
            // Exactly 1 means collected; any other value, 0 included, shows the plain icon, and
            // setting one of the two each time resets recycled rows.
            if (1 == d.addfavorite) {
                holder.ib.setImageResource(R.drawable.goods_collected);
            } else {
                holder.ib.setImageResource(R.drawable.goods_collect);
            }

            // 主图
            loadImage(d.picurl, holder.iv1);

            // 新品
            if (1 == d.is_new) {
                holder.iv2.setVisibility(View.VISIBLE);
            } else {
                holder.iv2.setVisibility(View.GONE);
            }

            // 标题
            holder.tv1.setText(d.title);

            // 现在价格
            holder.tv2.setText("￥" + d.yh_price);
            // 原来的价格
            holder.tv3.setText("￥" + d.price);

            // from
            if (!"C".equals(d.shop_type)) {
                // Reached for every shop_type except "C", a null one included; only "C" gets the
                // second label.
                holder.tv4.setText("去天猫抢购");
            } else {
                holder.tv4.setText("去淘宝抢购");
            }

            return convertView;
        }

        @Override
        public IRequestAgent onGetRequestManager() {
            return HomeNavigationFrag.this;
        }


        @Override
        public void onSetRequestParams(HashMap<String, String> map, int page) {
            // The first request of this instance asks for page 1 whatever page it is given; later
            // ones use the page as passed, so page 3 becomes "3".
            if (!mHaveInit) {// 初次请求

                map.put("page", "1");

                mHaveInit = true;
            } else {
                map.put("page", String.valueOf(page));
            }
        }

        @Override
        public BaseRequest onGetRequest() {
            HomeBaseRequest request = new HomeBaseRequest() {

                @Override
                public void onRespond(ResponseHome response) {

                    // The page sent with the request tells a refresh from a load-more; a missing
                    // or non-numeric value leaves -1, which refreshData receives as is and which
                    // never causes the cache write.
                    String strPage = response.getRequestParams().get("page");
                    int page = -1;// 是刷新还是加载更多
                    if (!TextUtils.isEmpty(strPage)) {
                        try {
                            page = Integer.valueOf(strPage);
                        } catch (Exception e) {
                        }
                    }

                    // 刷新数据
                    if (response.data != null && response.data.goods != null) {
                        GvAdapter.this.refreshData(response.data.goods, page);

                        // Only a page-1 result is cached, replacing the whole JSON that
                        // HomeLoadingFrag reads on start with this response's nav, hdp, gezi and
                        // goods.
                        if (1 == page && response.data != null) {
                            Gson gson = new Gson();
                            String str = gson.toJson(response.data);
                            MyApp.sHomeKinds.edit().putString("data", str)
                                    .commit();
                        }
                    }
                }

                @Override
                public boolean execute(HashMap<String, String> params,
                                       IRequestAgent manager) {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    return super.execute(params, manager);
                }

                @Override
                public void onDispatchMessage(Object response) {
                    // Hidden before the response goes to the base class, so the bar goes away
                    // whatever that response holds.
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                    }
                    super.onDispatchMessage(response);
                }
            };
            return request;
        }

    }

    /**
     * Builds the banner from mContent.hdp: one image url per entry for the pager adapter, a click
     * listener that finds the entry from the page's Integer tag, and a runnable that steps the
     * pager every 5000 ms.
     */
    private void initViewPager() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                DataHdp d = mContent.hdp.get(position);

                Mylog.show("url=" + d.url);
                // A null url, or one without /index.php, opens UniversalGoodsAct with the whole
                // entry; a url that contains /index.php opens the custom web view with that url
                // and the entry's title.
                if (d.url == null || !d.url.contains("/index.php")) {
                    Intent intent = new Intent(getActivity(),
                            UniversalGoodsAct.class);
                    intent.putExtra("data", d);
                    startActivity(intent);
                } else if (d.url.contains("/index.php")) {
                    Intent in = new Intent(getActivity(),
                            UniversalCustomWebViewAct.class);
                    in.putExtra("url", d.url);
                    in.putExtra("title", d.tilte);
                    startActivity(in);
                }
            }

        };

        if (mContent != null && mContent.hdp != null) {
            final ArrayList<DataHdp> hdp = mContent.hdp;
            final int size = hdp.size();
            int i = 0;
            String[] images = new String[size];
            while (i < size) {
                images[i] = hdp.get(i).picurl;
                i++;
            }
            MyImagePagerAdapter adapter = new MyImagePagerAdapter(images,
                    getLayoutInflater(null), listener);
            final ViewPager pager = (ViewPager) mHeaderView
                    .findViewById(R.id.headPager);
            // Published through a static field of CustomMasterViewPager; onDestroyView sets it
            // back to null.
            CustomMasterViewPager.itemViewPager = pager;
            pager.setAdapter(adapter);
            CirclePageIndicator indicator = (CirclePageIndicator) mHeaderView
                    .findViewById(R.id.indicator);
            indicator.setViewPager(pager);

            // 每5秒自动切换到下一页，到末尾后回到第一页
            pager.postDelayed(mBannerCycle = new Runnable() {

                @Override
                public void run() {
                    // With size 4 and page 3 showing, currentItem becomes 4, reaches size and
                    // wraps to 0.
                    int currentItem = pager.getCurrentItem();
                    currentItem++;
                    if (currentItem >= size) {
                        currentItem = 0;
                    }
                    pager.setCurrentItem(currentItem);
                    // The 5000 ms timer keeps running whatever the user swipes, so an automatic
                    // step can come soon after a manual page change.
                    pager.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    @Override
    public void onDestroyView() {
        // Both the static pager reference and the pending runnable would otherwise outlive the
        // view; the runnable is removed from the same pager view it was posted on.
        CustomMasterViewPager.itemViewPager = null;
        mHeaderView.findViewById(R.id.headPager).removeCallbacks(mBannerCycle);
        super.onDestroyView();
    }
}
