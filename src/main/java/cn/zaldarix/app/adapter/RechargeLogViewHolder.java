package cn.zaldarix.app.adapter;

import android.widget.TextView;

/** The views of one recharge record row. */
public class RechargeLogViewHolder {
    public TextView valueText;
    public TextView dateTimeText;
    public TextView tradeNumberText;
}
