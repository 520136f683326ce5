/*
 * Gathers what all screens share: generic view lookups, launching screens with optional extras,
 * and showing null text as empty. It also sets one way to handle failed requests: clear the login,
 * offer a retry or show a toast. Subclasses supply the layout id, init and widgetClick.
 * activityState marks a screen that has been destroyed.
 */
package cn.zaldarix.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import base.lib.util.MessageUtils;
import base.lib.util.StringUtils;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.app.tools.ConfirmDialog;
import cn.zaldarix.dada.R;

/**
 * Every screen: sets its layout, then calls init(); clicks of the views it listens to go to widgetClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** 0 while the screen lives, above 0 once it is destroyed. */
    protected int activityState;

    protected abstract int getLayoutId();

    public abstract void init();

    public abstract void widgetClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init runs, so findView calls inside init find their views.
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so code still holding this activity can check activityState
        // > 0 before touching it.
        activityState = 1;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast. A
     * wrong type fails with ClassCastException at the assignment.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public void openActivity(Class<?> target) {
        openActivity(this, target, null);
    }

    public void openActivity(Class<?> target, Bundle extras) {
        openActivity(this, target, extras);
    }

    public void openActivity(Context context, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public void openActivityAndFinish(Class<?> target) {
        openActivity(target);
        finish();
    }

    public void showText(TextView view, String text) {
        view.setText(StringUtils.isEmpty(text) ? "" : text);
    }

    /**
     * A failed request: a lapsed login (ec0002) forgets the saved user, a network failure offers a retry,
     * and the message shows.
     */
    public void handleRequestError(String code, String msg, final RetryListener listener) {
        // ec0002 clears the saved login user, and the message below is still shown.
        if ("ec0002".equals(code)) {
            MyApplication.clearLoginUser(this);
        }
        // The retry dialog appears only for network failures that come with a listener, and its
        // message view is handed to onRetry. Otherwise a non-empty message becomes a toast, and an
        // empty one shows nothing.
        if (HttpUploader.NETWORK_ERROR.equals(code) && listener != null) {
            final TextView message = (TextView) View.inflate(this, R.layout.dialog_common_tips, null);
            message.setText(msg);
            ConfirmDialog retryDialog = new ConfirmDialog(this, true);
            retryDialog.setButtonTexts(getString(R.string.retry), null);
            retryDialog.setContent(getString(R.string.notice), message, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    listener.onRetry(message);
                }
            });
            retryDialog.show();
        } else if (!StringUtils.isEmpty(msg)) {
            MessageUtils.showToast(this, msg);
        }
    }

    public interface RetryListener {
        void onRetry(View v);
    }
}
