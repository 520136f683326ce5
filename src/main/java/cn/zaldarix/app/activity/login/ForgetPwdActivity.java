package cn.zaldarix.app.activity.login;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 忘记密码: a plain screen, only a toolbar with its title.
 */
public class ForgetPwdActivity extends TitledActivity {

    public ForgetPwdActivity() {
        super(R.string.forget_pwd);
    }
}
