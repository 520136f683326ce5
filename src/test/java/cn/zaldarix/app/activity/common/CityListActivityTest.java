/*
 * Drives CityListActivity against the StubServer that the rule starts, to check how the city list
 * loads, caches, reloads on return and follows the side bar. Each test waits for the expected row
 * count, then checks cities by position. Position 0 is a header, so cities start at 1. The server
 * gives 20 cities; a cached list less than a day old is shown instead, and an older one is fetched
 * again.
 */
package cn.zaldarix.app.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.common.util.CacheStore;
import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.TestSupport;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.City;
import cn.zaldarix.dada.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();

    /**
     * The chosen city is a static field, so it is cleared for each test to start with none chosen.
     */
    @Before
    public void noCityYet() {
        MyApplication.currentCity = null;
    }

    private static ListView showCities(CityListActivity screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listview);
        // One more than count, because the adapter also counts the header row.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
        return list;
    }

    private static String cityAt(ListView list, int position) {
        return ((City) list.getItemAtPosition(position)).cityName;
    }

    @Test
    public void aCityPickedFromTheServersListShowsOnHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_city).performClick();
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("切换城市", screen.getSupportActionBar().getTitle());
        ListView list = showCities(screen, 20);

        assertEquals("", ((TextView) screen.findViewById(R.id.tv_current_city)).getText().toString());
        assertEquals("北京", cityAt(list, 1));
        assertEquals("成都", cityAt(list, 2));
        assertEquals("郑州", cityAt(list, 20));
        // Position 0 is the header: a click there picks nothing and the screen stays open.
        list.performItemClick(null, 0, 0);
        assertFalse(screen.isFinishing());

        // Row 7 is picked: it becomes the current city, the screen closes and home shows its name.
        list.performItemClick(null, 7, 7);
        assertEquals("广州", MyApplication.currentCity.cityName);
        assertTrue(screen.isFinishing());
        assertEquals("广州", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        // The cache holds the text as the server sent it. Its first city differs from the first
        // row shown, so the rows are not in the server's order.
        assertTrue(new CacheStore(screen).get(AppUrls.CITY_LIST).data.startsWith("[{\"cityName\":\"上海\""));
    }

    @Test
    public void theCacheIsUsedWithinADayAndNotAfter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-city list saved now counts as fresh, so the screen shows it instead of the
        // server's 20.
        new CacheStore(context).put(AppUrls.CITY_LIST, "[{\"cityName\":\"拉萨\",\"pinyin\":\"lasa\"}]");
        ListView list = showCities(Robolectric.buildActivity(CityListActivity.class).setup().get(), 1);
        assertEquals("拉萨", cityAt(list, 1));

        // Two days is 172,800,000 ms. Writing that as the saved time under the cache's preference
        // key makes the entry stale.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        context.getSharedPreferences("cache_store", Context.MODE_PRIVATE).edit()
                .putLong(AppUrls.CITY_LIST + ".savedTime", twoDaysAgo).commit();
        list = showCities(Robolectric.buildActivity(CityListActivity.class).setup().get(), 20);
        assertEquals("北京", cityAt(list, 1));
    }

    @Test
    public void aReturnWithinADayKeepsOneHeaderAndPicksTheTappedRow() throws Exception {
        ActivityController<CityListActivity> controller = Robolectric.buildActivity(CityListActivity.class).setup();
        ListView list = showCities(controller.get(), 20);
        ListAdapter fromServer = list.getAdapter();
        // Pausing and resuming makes the screen load again; the wait is for an adapter that is not
        // the first one.
        controller.pause().resume();
        TestSupport.idleUntil(() -> list.getAdapter() != fromServer);

        // The reload must not add a second header or shift rows: there are still 21 entries, and
        // row 2 still picks the second city.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("北京", cityAt(list, 1));
        list.performItemClick(null, 2, 2);
        assertEquals("成都", MyApplication.currentCity.cityName);
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    @Test
    public void aTouchedLetterMovesTheListToItsFirstCityAndAnEmptyLetterLeavesIt() throws Exception {
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ListView list = showCities(screen, 20);
        View sideBar = screen.findViewById(R.id.sidebar);
        TextView letter = screen.findViewById(R.id.tv_dialog);
        // The side bar has 27 rows, A to Z and #.
        float row = sideBar.getHeight() / 27f;

        // K is row 10; adding 0.5 aims at the middle of that row.
        touch(sideBar, MotionEvent.ACTION_DOWN, row * ('K' - 'A' + 0.5f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("K", letter.getText().toString());
        // The list has moved so that the first K city is at the top.
        assertEquals("昆明", cityAt(list, list.getFirstVisiblePosition()));

        // Sliding to A shows that letter, but with no A city the list stays where it was.
        touch(sideBar, MotionEvent.ACTION_MOVE, row * ('A' - 'A' + 0.5f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", letter.getText().toString());
        assertEquals("昆明", cityAt(list, list.getFirstVisiblePosition()));

        touch(sideBar, MotionEvent.ACTION_UP, row * 0.5f);
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }
}
