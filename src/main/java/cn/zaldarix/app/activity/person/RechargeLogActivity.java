/*
 * Shows a recharge history list with pull-to-refresh and load-more turned off. init sets up the
 * toolbar and an empty list bound to RechargeLogAdapter. Each onResume clears the list, refills it
 * with three fixed RechargeLogBean entries and notifies the adapter. The inner adapter maps each
 * bean's amount, date and trade number into the three text views of item_recharge_log.
 */
package cn.zaldarix.app.activity.person;

import base.lib.util.StringUtils;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.adapter.BaseListAdapter;
import cn.zaldarix.app.adapter.RechargeLogViewHolder;
import cn.zaldarix.app.bean.RechargeLogBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.XListView;
import cn.zaldarix.dada.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechargeLogActivity extends BaseActivity {
    private Toolbar toolbar;
    private XListView listView;

    private List<RechargeLogBean> rechargeLogs;
    private RechargeLogAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_log;
    }

    @Override
    public void init() {
        findViews();
        initList();
    }

    private void initList() {
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        ToolbarHelper.setupToolbar(this, toolbar, R.string.recharge_log); //充值记录
        rechargeLogs = new ArrayList<>();
        // The adapter is given the view-holder class and row layout; initViewHolder binds the
        // row's text views and convert fills them for each item.
        adapter = new RechargeLogAdapter(rechargeLogs, this, RechargeLogViewHolder.class, R.layout.item_recharge_log);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //模拟数据
        RechargeLogBean log1 = new RechargeLogBean();
        log1.id = "1";
        log1.rechargeValue = "5000.00";
        log1.date = "2015-06-30 18:30:00";
        log1.tradeNumber = "243432435435435";

        RechargeLogBean log2 = new RechargeLogBean();
        log2.id = "2";
        log2.rechargeValue = "5000.00";
        log2.date = "2015-06-30 18:30:00";
        log2.tradeNumber = "243432435435435";

        RechargeLogBean log3 = new RechargeLogBean();
        log3.id = "3";
        log3.rechargeValue = "5000.00";
        log3.date = "2015-06-30 18:30:00";
        log3.tradeNumber = "243432435435435";

        // Clearing first keeps the count at three however many times the screen resumes, and
        // notifyDataSetChanged then redraws the rows.
        rechargeLogs.clear();
        rechargeLogs.add(log1);
        rechargeLogs.add(log2);
        rechargeLogs.add(log3);

        adapter.notifyDataSetChanged();
    }

    private void findViews() {
        toolbar = findView(R.id.toolbar);
        listView = findView(R.id.xlistview);
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Declared as an inner class, so each instance holds a reference to the enclosing activity.
     */
    public class RechargeLogAdapter extends BaseListAdapter<RechargeLogBean, RechargeLogViewHolder> {
        public RechargeLogAdapter(List<RechargeLogBean> list, Context context, Class<RechargeLogViewHolder> viewHolderClass, int itemViewResId) {
            super(list, context, viewHolderClass, itemViewResId);
        }

        @Override
        protected void convert(RechargeLogViewHolder viewHolder, RechargeLogBean item) {
            // Each field is set only when it is non-empty; otherwise the view keeps whatever text
            // it already had. The amount gets a ￥ prefix, so 5000.00 shows as ￥5000.00.
            if (!StringUtils.isEmpty(item.rechargeValue)) {
                viewHolder.valueText.setText("￥" + item.rechargeValue);
            }

            if (!StringUtils.isEmpty(item.date)) {
                viewHolder.dateTimeText.setText(item.date);
            }

            if (!StringUtils.isEmpty(item.tradeNumber)) {
                viewHolder.tradeNumberText.setText(item.tradeNumber);
            }
        }

        @Override
        protected void initViewHolder(View rowView, RechargeLogViewHolder viewHolder) {
            // These ids must exist in item_recharge_log, because convert writes to exactly these
            // three holder fields.
            viewHolder.valueText = rowView.findViewById(R.id.tv_recharge_value);
            viewHolder.dateTimeText = rowView.findViewById(R.id.tv_recharge_date_time);
            viewHolder.tradeNumberText = rowView.findViewById(R.id.tv_trade_number);
        }
    }
}
