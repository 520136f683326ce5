package cn.zaldarix.app.activity.order;

import cn.zaldarix.app.manager.TitledActivity;
import cn.zaldarix.dada.R;

/**
 * 订单管理: a plain screen, only a toolbar with its title.
 */
public class OrdersManageActivity extends TitledActivity {

    public OrdersManageActivity() {
        super(R.string.order_manage);
    }
}
