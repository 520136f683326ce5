/*
 * Shows a screen with a toolbar titled from R.string.illegal_log and a list view. init() only
 * looks up the two views and sets up the toolbar, so the list gets no adapter or data, and
 * widgetClick ignores every click.
 */
package cn.zaldarix.app.activity.order;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.dada.R;

/**
 * 违章记录
 */
public class IllegalLogActivity extends BaseActivity{
    private Toolbar toolbar;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_illegal_log;
    }

    @Override
    public void init() {
        initViews();
    }

    @Override
    public void widgetClick(View v) {

    }

    private void initViews() {
        toolbar = findView(R.id.toolbar);
        listView = findView(R.id.listview);
        ToolbarHelper.setupToolbar(this, toolbar, R.string.illegal_log);
    }
}
