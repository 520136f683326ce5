/*
 * The home screen shows the chosen city in tv_city and sends its three clickable views to other
 * screens. init registers with EventBus, so a City posted when one is chosen reaches
 * onEventMainThread and replaces the shown name. onDestroy removes that registration again. While
 * MyApplication.currentCity is null and no event has come, the label reads change_city.
 */
package cn.zaldarix.app.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.activity.common.CityListActivity;
import cn.zaldarix.app.activity.divid.DividTimeSelectedActivity;
import cn.zaldarix.app.activity.person.MimeActivity;
import cn.zaldarix.app.bean.City;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.dada.R;

import de.greenrobot.event.EventBus;

/**
 * 首页: the current city, the filter and 我的.
 */
public class HomeActivity extends BaseActivity {
    private TextView cityText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void init() {
        // Registering here, before the city is shown, lets any City posted from now on update the
        // label. The unregister in onDestroy has to match it.
        EventBus.getDefault().register(this);
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        cityText = findView(R.id.tv_city);
        showCity(MyApplication.currentCity);
        cityText.setOnClickListener(this);
        findView(R.id.tv_filter).setOnClickListener(this);
        findView(R.id.tv_mine).setOnClickListener(this);
    }

    private void showCity(City city) {
        cityText.setText(city != null ? city.cityName : getString(R.string.change_city));
    }

    /** The city that the city list posts when one is chosen. */
    public void onEventMainThread(City city) {
        showCity(city);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                openActivity(CityListActivity.class);
                break;
            case R.id.tv_filter:
                // Opened for a result with request code 1. No handler for that code is in this
                // class.
                startActivityForResult(new Intent(this, DividTimeSelectedActivity.class), 1);
                break;
            case R.id.tv_mine:
                openActivity(MimeActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so EventBus no longer holds or calls this destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
