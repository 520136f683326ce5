/*
 * Checks that the app's launcher entry is HomeActivity, and that its city, filter and mine entries
 * each start the expected screen. The shadow records each started intent and hands it back once,
 * so each check reads only the intent its own click produced.
 */
package cn.zaldarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.zaldarix.app.activity.common.CityListActivity;
import cn.zaldarix.app.activity.divid.DividTimeSelectedActivity;
import cn.zaldarix.app.activity.person.MimeActivity;
import cn.zaldarix.dada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsFromTheLauncherAndEachEntryOpensItsScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving within the app's own package finds the activity that the manifest marks for
        // the launcher.
        ResolveInfo start = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(HomeActivity.class.getName(), start.activityInfo.name);

        // The activity is built from the resolved name, so the test runs the launcher's activity
        // rather than an assumed one.
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(
                Class.forName(start.activityInfo.name).asSubclass(HomeActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.tv_city).performClick();
        assertEquals(CityListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.tv_filter).performClick();
        // The filter entry is checked as a start for a result.
        ShadowActivity.IntentForResult filter = shadow.getNextStartedActivityForResult();
        assertEquals(DividTimeSelectedActivity.class.getName(), filter.intent.getComponent().getClassName());

        home.findViewById(R.id.tv_mine).performClick();
        assertEquals(MimeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
