/*
 * Fetches a picture by URL through a Volley ImageRequest and sets it on an ImageView when it
 * arrives. The three card methods all go straight to load. loadHead first reads the saved login
 * user's JSON from preferences, and loads the head picture only when one is present.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import base.lib.util.JsonUtils;
import base.lib.util.PreferenceUtils;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.net.HttpUploader;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Loads pictures from the server into image views.
 */
public class ImageLoader {

    public static void loadIdCard(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void loadDriverCard(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void loadWorkCard(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    /** The head picture of the saved login user. */
    public static void loadHead(Context context, ImageView view) {
        UserBean user = JsonUtils.fromJson(PreferenceUtils.getString(context, "login_user", ""), UserBean.class);
        if (user != null && user.headPic != null) {
            load(context, user.headPic, view);
        }
    }

    private static void load(Context context, String url, final ImageView view) {
        HttpUploader.getQueue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }
}
