package cn.zaldarix.app.activity.login;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 注册: a plain screen, only a toolbar with its title.
 */
public class RegistStepOneActivity extends TitledActivity {

    public RegistStepOneActivity() {
        super(R.string.regist);
    }
}
