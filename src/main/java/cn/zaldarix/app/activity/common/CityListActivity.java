/*
 * Shows the cities sorted by CityComparator, with a letter side bar for jumping through the list,
 * and lets the user pick one as the app's current city. Each onResume starts a background task
 * that reads the cached city-list response. If that response is less than a day old it is parsed
 * on the main thread; otherwise the list is requested over the network, and a successful response
 * is both parsed and written back to the cache. Parsing refills cities and rebuilds the adapter.
 * Tapping a row stores that city in MyApplication.currentCity, posts it on the default EventBus
 * and closes the screen.
 */
package cn.zaldarix.app.activity.common;

import app.common.util.CacheStore;
import base.lib.util.Logger;
import base.lib.util.MessageUtils;

import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.adapter.CityComparator;
import cn.zaldarix.app.adapter.CityListAdapter;
import cn.zaldarix.app.bean.City;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.app.net.RequestCallback;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.SideBar;
import cn.zaldarix.dada.R;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表
 */

public class CityListActivity extends BaseActivity {
    private static final Object TAG = "CityListActivity";
    private TextView dialogText;
    private ListView listView;
    private SideBar sideBar;
    /**
     * Refilled in place by parseCities and passed to the adapter that setupListView builds. The
     * row index checks in the click listener compare against its size.
     */
    private List<City> cities=new ArrayList<>();
    /**
     * Null until the first non-empty parse runs setupListView. The listeners that read it are only
     * attached by that same call.
     */
    private CityListAdapter cityAdapter;
    private Toolbar toolbar;
    private CityComparator cityComparator;
    private View headerView;
    private TextView currentCityText;
    private CacheStore cache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_list;
    }

    @Override
    public void init() {
        findViews();
        // The header is added here, before setupListView sets any adapter. It is the reason the
        // listeners shift every position by one.
        listView.addHeaderView(headerView);
        cityComparator=new CityComparator();
        ToolbarHelper.setupToolbar(this, toolbar, R.string.change_city);

        // With no city chosen yet, the header shows empty text.
        if (MyApplication.currentCity != null) {
            currentCityText.setText(MyApplication.currentCity.cityName);
        } else {
            currentCityText.setText("");
        }
        cache = new CacheStore(getApplicationContext());
    }

    private void setupListView() {
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.SideBarListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                // -1 means no city in the adapter matches the touched letter, so the list stays
                // where it is. The header shifts every row by one.
                if (position != -1) {
                    listView.setSelection(position + 1);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header added in init, so rows are shifted by one:
                // position 1 maps to adapter item 0. The check keeps header taps and positions
                // past the data out.
                if (position >=1&&position<=cities.size()) {
                    City city = (City) cityAdapter.getItem(position - 1);
                    MyApplication.currentCity = city;
                    EventBus.getDefault().post(city);
                    finish();
                }
            }
        });
        Collections.sort(cities, cityComparator);
        cityAdapter = new CityListAdapter(this, cities);
        listView.setAdapter(cityAdapter);
    }

    private void findViews() {
        toolbar = findView(R.id.toolbar);
        listView = findView(R.id.listview);
        dialogText = findView(R.id.tv_dialog);
        sideBar = findView(R.id.sidebar);
        headerView = View.inflate(getApplicationContext(), R.layout.item_city_head, null);
        currentCityText= headerView.findViewById(R.id.tv_current_city);
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * The cache is read inside doInBackground, off the main thread. Only the freshness flag and
     * cachedData reach onPostExecute.
     */
    private void loadCities() {
        new AsyncTask<Void,Void,Boolean>(){
            // Set only when the cache entry is fresh enough to use; otherwise it stays null and is
            // never read.
            private String cachedData;

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isLoadedFromCache=false;
                CacheStore.CacheEntry cacheEntry = cache.get(AppUrls.CITY_LIST);
                if(cacheEntry!=null){
                    // Age of the entry in milliseconds; a day is 24*60*60*1000 = 86,400,000 ms.
                    // Example: an entry saved 23 hours ago is 82,800,000 ms old, which is within
                    // the limit, so it is used.
                    long time=System.currentTimeMillis()-cacheEntry.savedTime;
                    //缓存保存一天
                    if(time<=24*60*60*1000){
                        isLoadedFromCache=true;
                        Logger.log(TAG,"从缓存中加载'城市列表'数据成功~");
                        cachedData = cacheEntry.data;
                    }
                }
                return isLoadedFromCache;
            }

            @Override
            protected void onPostExecute(Boolean isLoadedFromCache) {
                // This runs on the main thread. The network is asked only when the cache was
                // missing or stale; cached cities are parsed here, since parsing sets up the list.
                if(isLoadedFromCache){
                    parseCities(cachedData);
                }
                if(!isLoadedFromCache){
                    RequestCallback callback = new RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            parseCities(result);
                            // The raw response text is stored, so the next cache hit parses the
                            // same JSON.
                            cache.put(AppUrls.CITY_LIST,result);
                        }

                        @Override
                        public void onFailure(String errorCode) {
                            MessageUtils.showToast(getApplicationContext(),errorCode);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            MessageUtils.showToast(getApplicationContext(), "网络连接失败,请稍后重试");
                        }
                    };
                    // The request is sent with no parameters; only the callbacks above react to
                    // its outcome.
                    HttpUploader.request(CityListActivity.this, AppUrls.CITY_LIST, null,callback);
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the list, from the cache
        // when possible.
        loadCities();
    }

    private void parseCities(String json) {
        Gson gson = new Gson();
        Type typeOf = new TypeToken<ArrayList<City>>() {
        }.getType();
        // Gson returns null for empty input, and that case, like an empty array, leaves the
        // current list and adapter untouched.
        List<City> temp = gson.fromJson(json, typeOf);
        if (temp != null && temp.size() > 0) {
            // cities is filled first, since setupListView sorts it; setupListView creates cityAdapter,
            // so it has to run before notifyDataSetChanged.
            cities.clear();
            cities.addAll(temp);
            setupListView();
            cityAdapter.notifyDataSetChanged();
        }
        Logger.log(CityListActivity.this, "cities length :" + cities.size());
    }

}
