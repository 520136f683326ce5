package cn.zaldarix.app.activity;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 联系客服: a plain screen, only a toolbar with its title.
 */
public class WaitressActivity extends TitledActivity {

    public WaitressActivity() {
        super(R.string.contact_waitress);
    }
}
