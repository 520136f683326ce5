package cn.zaldarix.app;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import cn.zaldarix.app.bean.City;

import java.io.File;

public class MyApplication extends Application {
    /** The city the user chose last; null until one is chosen. */
    public static City currentCity;
    /** Fixed files that the picked card pictures are saved to before they are uploaded. */
    public static String idCardPicPath, driverCardPicPath, workCardPicPath;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getFilesDir();
        idCardPicPath = new File(dir, "id_card.jpg").getPath();
        driverCardPicPath = new File(dir, "driver_card.jpg").getPath();
        workCardPicPath = new File(dir, "work_card.jpg").getPath();
    }

    /** Forgets the saved login user, so that the app is logged out. */
    public static void clearLoginUser(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("login_user").apply();
    }
}
