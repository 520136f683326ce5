/*
 * Builds a dialog from the dialog_confirm layout, then swaps in its content view and routes its
 * two buttons. Both constructors wire the buttons to onClick, which closes the dialog before
 * calling back. With a ConfirmAltListener, that listener takes both buttons and any
 * ConfirmListener or CancelListener set later is ignored. setContent gives the title and body; its
 * one-listener form hides the second button.
 */
package cn.zaldarix.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zaldarix.dada.R;

/**
 * A dialog with a title, a content view and one or two buttons. A button closes the dialog, then runs its
 * listener: the first button the ConfirmListener, the second the CancelListener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final TextView titleText;
    private final FrameLayout contentFrame;
    private final Button firstButton;
    private final Button secondButton;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private ConfirmAltListener altListener;

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setContentView(R.layout.dialog_confirm);
        titleText = findViewById(R.id.tv_dialog_title);
        contentFrame = findViewById(R.id.fl_dialog_content);
        firstButton = findViewById(R.id.btn_dialog_first);
        secondButton = findViewById(R.id.btn_dialog_second);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    /** The first button runs listener.onConfirm, the second listener.onAlternative. */
    public ConfirmDialog(Context context, boolean cancelable, ConfirmAltListener listener) {
        this(context, cancelable);
        altListener = listener;
    }

    /** A null text keeps the button's own. */
    public void setButtonTexts(String first, String second) {
        if (first != null) {
            firstButton.setText(first);
        }
        if (second != null) {
            secondButton.setText(second);
        }
    }

    /** One button. */
    public void setContent(String title, View content, ConfirmListener listener) {
        setContent(title, content, listener, null);
        // Hidden after the four-argument call, because that call makes the second button visible
        // again.
        secondButton.setVisibility(View.GONE);
    }

    public void setContent(String title, View content, ConfirmListener confirm, CancelListener cancel) {
        titleText.setText(title);
        // A view still attached elsewhere is detached first, since a ViewGroup rejects a child
        // that already has a parent. The frame is then emptied so only this content shows.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        contentFrame.removeAllViews();
        contentFrame.addView(content);
        confirmListener = confirm;
        cancelListener = cancel;
        secondButton.setVisibility(View.VISIBLE);
    }

    /** A message beside an icon, for a dialog made with a ConfirmAltListener. */
    public void setTipContent(String title, int iconRes, String message, String confirmText, String altText) {
        TextView tip = (TextView) View.inflate(getContext(), R.layout.dialog_common_tips, null);
        tip.setText(message);
        tip.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // No listeners are passed here. With an alternative listener both buttons still reach it;
        // without one they only close the dialog.
        setContent(title, tip, null, null);
        setButtonTexts(confirmText, altText);
    }

    @Override
    public void onClick(View v) {
        // Closing comes first, so a listener that opens another dialog or screen finds this one
        // already dismissed.
        dismiss();
        // Any view other than firstButton counts as the second button.
        boolean first = v == firstButton;
        if (altListener != null) {
            if (first) {
                altListener.onConfirm();
            } else {
                altListener.onAlternative();
            }
        } else if (first && confirmListener != null) {
            confirmListener.onConfirm();
        } else if (!first && cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmAltListener {
        void onConfirm();

        void onAlternative();
    }
}
