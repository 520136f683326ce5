package cn.zaldarix.app.manager;

import android.view.View;

import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.dada.R;

/**
 * A screen that lies outside the first commit: a toolbar with its title, nothing more.
 */
public abstract class TitledActivity extends BaseActivity {
    private final int titleRes;

    protected TitledActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titled;
    }

    @Override
    public void init() {
        ToolbarHelper.setupToolbar(this, findView(R.id.toolbar), titleRes);
    }

    @Override
    public void widgetClick(View v) {
    }
}
