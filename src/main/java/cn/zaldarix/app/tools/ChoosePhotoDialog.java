package cn.zaldarix.app.tools;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup at the bottom of the screen with the given layout; the subclass wires its buttons in initView.
 */
public abstract class ChoosePhotoDialog {
    private final PopupWindow popup;

    public ChoosePhotoDialog(Activity activity, int layoutRes) {
        View content = View.inflate(activity, layoutRes, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        initView(content);
    }

    protected abstract void initView(View content);

    /** Shows the popup at the bottom of the anchor's window. */
    public void show(View anchor) {
        popup.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
