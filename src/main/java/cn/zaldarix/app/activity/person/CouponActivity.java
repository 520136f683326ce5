package cn.zaldarix.app.activity.person;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 优惠券: a plain screen, only a toolbar with its title.
 */
public class CouponActivity extends TitledActivity {

    public CouponActivity() {
        super(R.string.coupon);
    }
}
