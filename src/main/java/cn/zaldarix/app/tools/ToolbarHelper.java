package cn.zaldarix.app.tools;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Makes a screen's Toolbar its action bar, with a title and a back arrow.
 */
public class ToolbarHelper {

    /** The back arrow closes the screen. */
    public static void setupToolbar(Activity activity, Toolbar toolbar, int titleRes) {
        setupToolbar(activity, toolbar, titleRes, null);
    }

    /** The back arrow calls the listener, or closes the screen when there is none. */
    public static void setupToolbar(final Activity activity, Toolbar toolbar, int titleRes, final BackListener listener) {
        toolbar.setTitle(titleRes);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                } else {
                    activity.finish();
                }
            }
        });
    }

    public interface BackListener {
        void onBack();
    }
}
