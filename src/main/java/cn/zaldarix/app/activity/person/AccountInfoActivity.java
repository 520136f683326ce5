package cn.zaldarix.app.activity.person;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 我的账户: a plain screen, only a toolbar with its title.
 */
public class AccountInfoActivity extends TitledActivity {

    public AccountInfoActivity() {
        super(R.string.my_account);
    }
}
