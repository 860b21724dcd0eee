/*
 * Shows a loading layout while it gets the home payload. It parses the JSON cached in
 * MyApp.sHomeKinds under "data" first, and it asks the server for page 1 when nothing is cached or
 * parsing gives no object. Both paths end in initNextFragment, which builds the tab list and swaps
 * HomeTabsFrag into content_frame. A server response is also written back to the cache, so a later
 * start can skip the request.
 */
package com.miratro.app.home;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.miratro.app.MyApp;
import com.miratro.app.R;
import com.miratro.app.base.BaseFrag;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeLoadingFrag extends BaseFrag {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.home_loading_frag, null);

        initHomeBaseData(layout);

        return layout;
    }

    private void initHomeBaseData(View layout) {
        String str = MyApp.sHomeKinds.getString("data", "");
        if (!"".equals(str)) {
            DataObj d = null;
            try {
                Gson gson = new Gson();
                d = gson.fromJson(str, DataObj.class);
                initNextFragment(d);
            } catch (Exception e) {
            } finally {
                // A request is made only when parsing threw or returned null; if initNextFragment
                // throws after a good parse, d is already set and the exception is swallowed with
                // no request.
                if (d == null) {
                    postGetData();
                }
            }

        } else {
            postGetData();
        }
    }

    private void postGetData() {
        HomeBaseRequest request = new HomeBaseRequest() {

            @Override
            public void onRespond(ResponseHome response) {

                if (response != null) {
                    DataObj d = response.data;

                    initNextFragment(d);

                    Gson gson = new Gson();
                    String str = gson.toJson(d);

                    // Saved after the swap; a null data field is stored as the JSON text null,
                    // which parses back to null next time and so triggers a fresh request.
                    MyApp.sHomeKinds.edit().putString("data", str).commit();

                }
            }
        };

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "1");

        request.execute(map, HomeLoadingFrag.this);
    }


    private void initNextFragment(DataObj d) {
        if (d != null) {
            ArrayList<DataNav> nav = d.nav;
            if (nav != null) {

                ArrayList<DataNav> list = new ArrayList<DataNav>();
                DataNav home = new DataNav();
                // A fixed entry goes in front of the server's tabs, so three server entries give a
                // list of four.
                home.name = "给力价";
                list.add(home);

                list.addAll(nav);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager manager = activity
                            .getSupportFragmentManager();
                    if (manager != null) {
                        FragmentTransaction ft = manager.beginTransaction();
                        ft.replace(R.id.content_frame,
                                HomeTabsFrag.newInstance(list, d));
                        // commitAllowingStateLoss lets the swap go through even when the response
                        // arrives after the activity saved its state, where commit would throw.
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

}
