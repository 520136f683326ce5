package cn.zaldarix.app.activity.person;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 意见反馈: a plain screen, only a toolbar with its title.
 */
public class FeedbackActivity extends TitledActivity {

    public FeedbackActivity() {
        super(R.string.feedback);
    }
}
