/*
 * Adds a text header and a text footer when built. The two setters remove them and add them back
 * only when enabled.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.dada.R;

/**
 * A ListView whose pull-to-refresh header and load-more footer can each be switched on and off.
 */
public class XListView extends ListView {
    private final TextView refreshHeader;
    private final TextView loadFooter;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new TextView(context);
        refreshHeader.setText(R.string.pull_refresh);
        loadFooter = new TextView(context);
        loadFooter.setText(R.string.pull_load);
        // Not selectable, so taps on the header and footer are not handled as item clicks.
        addHeaderView(refreshHeader, null, false);
        addFooterView(loadFooter, null, false);
    }

    public void setPullLoadEnable(boolean enable) {
        // Removing first means enabling twice still leaves one footer. Removing a footer that is
        // absent changes nothing.
        removeFooterView(loadFooter);
        if (enable) {
            addFooterView(loadFooter, null, false);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        removeHeaderView(refreshHeader);
        if (enable) {
            addHeaderView(refreshHeader, null, false);
        }
    }
}
