/*
 * Inflates item_view into this vertical layout and copies its android:text attribute onto the
 * title. It keeps the divider so hideDivider can remove it.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.dada.R;

/**
 * One row of the personal centre: its title (android:text) over a divider.
 */
public class ItemView extends LinearLayout {
    private final View divider;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.item_view, this);
        // Only android:text is read. When it is absent getText gives null, and the title is left
        // empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_item_title)).setText(a.getText(0));
        a.recycle();
        divider = findViewById(R.id.view_divider);
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }
}
