package cn.zaldarix.app.activity.login;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 登录: a plain screen, only a toolbar with its title.
 */
public class LoginActivity extends TitledActivity {

    public LoginActivity() {
        super(R.string.login);
    }
}
