package cn.zaldarix.app.activity.person;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 个人资料: a plain screen, only a toolbar with its title.
 */
public class ProfileActivity extends TitledActivity {

    public ProfileActivity() {
        super(R.string.profile);
    }
}
