/*
 * 我的账户 reuses the titled layout and turns its tv_menu text into a 充值 button that opens
 * AccountAddMoneyActivity.
 */
package cn.zaldarix.app.activity.person;

import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 我的账户: a toolbar with its title, and 充值 in its menu text.
 */
public class AccountInfoActivity extends TitledActivity {

    public AccountInfoActivity() {
        super(R.string.my_account);
    }

    @Override
    public void init() {
        // super.init sets up the toolbar first. The menu text is then relabelled and reaches
        // widgetClick through BaseActivity's onClick.
        super.init();
        TextView menuText = findView(R.id.tv_menu);
        menuText.setText(R.string.add_money);
        menuText.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.tv_menu) {
            openActivity(AccountAddMoneyActivity.class);
        }
    }
}
