/*
 * 个人资料 keeps the titled toolbar but swaps in its own activity_profile layout. It sends each of
 * three rows to its upload or staff-certification screen. Taps reach widgetClick through
 * BaseActivity's onClick.
 */
package cn.zaldarix.app.activity.person;

import android.view.View;

import cn.zaldarix.app.activity.login.Authenticate4BeiQiActivity;
import cn.zaldarix.app.activity.login.Authenticate4SuNingActivity;
import cn.zaldarix.app.activity.login.AuthenticateActivity;
import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 个人资料: a toolbar with its title, and a row for each card-upload screen.
 */
public class ProfileActivity extends TitledActivity {

    public ProfileActivity() {
        super(R.string.profile);
    }

    /**
     * Replaces TitledActivity's layout. super.init still looks up R.id.toolbar in it, so that view
     * has to stay in this layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void init() {
        super.init();
        // Each row registers this activity as its listener. A row left out here would not react to
        // taps.
        findView(R.id.itemview_authenticate).setOnClickListener(this);
        findView(R.id.itemview_authenticate_beiqi).setOnClickListener(this);
        findView(R.id.itemview_authenticate_suning).setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.itemview_authenticate://上传证件
                openActivity(AuthenticateActivity.class);
                break;

            case R.id.itemview_authenticate_beiqi://北汽员工认证
                openActivity(Authenticate4BeiQiActivity.class);
                break;

            case R.id.itemview_authenticate_suning://苏宁员工认证
                openActivity(Authenticate4SuNingActivity.class);
                break;
        }
    }
}
