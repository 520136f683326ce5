/*
 * Drives the car filter screen the way Home opens it and checks what the screen hands back.
 * Car-type rows act as a single choice that can be cleared, the two transmission boxes exclude
 * each other, and the menu reset empties everything. The confirm button or the back key sets
 * result code 1 with four string extras. Every test enters through openFromHome, and assertResult
 * reads the result the screen set last. The drag test feeds raw touch events to SeekBarPressure
 * and reads the indices its listener reports.
 */
package cn.zaldarix.app.activity.divid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.views.SeekBarPressure;
import cn.zaldarix.dada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DividTimeSelectedActivityTest {

    /**
     * Home starts the filter for a result; building the screen from that started intent gives it
     * exactly the extras Home sends.
     */
    private static DividTimeSelectedActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_filter).performClick();
        Intent filter = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DividTimeSelectedActivity.class, filter).setup().get();
    }

    /**
     * Every car-type row is an included layout that reuses the id cb_yes_no, so the box must be
     * looked up inside the given row.
     */
    private static CheckBox check(View screen, int carType) {
        return screen.findViewById(carType).findViewById(R.id.cb_yes_no);
    }

    /**
     * Extras that were never chosen come back as empty strings rather than null, as the reset and
     * back tests expect.
     */
    private static void assertResult(DividTimeSelectedActivity screen, String carType, String transmission, String min, String max) {
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(carType, result.getStringExtra("carType"));
        assertEquals(transmission, result.getStringExtra("transmission"));
        assertEquals(min, result.getStringExtra("mix_price"));
        assertEquals(max, result.getStringExtra("max_price"));
    }

    @Test
    public void theChosenFilterReturnsToHome() {
        DividTimeSelectedActivity screen = openFromHome();
        View root = screen.findViewById(android.R.id.content);
        TextView economy = screen.findViewById(R.id.in_economi).findViewById(R.id.tv_car);
        // Index 1 of getCompoundDrawables is the top drawable; before any tap the economy row
        // shows its unselected icon.
        assertEquals(R.drawable.economy_unselected, shadowOf(economy.getCompoundDrawables()[1]).getCreatedFromResId());
        screen.findViewById(R.id.in_economi).performClick();
        screen.findViewById(R.id.in_comfort).performClick();
        // Tapping comfort after economy leaves only comfort checked.
        assertFalse(check(root, R.id.in_economi).isChecked());
        assertTrue(check(root, R.id.in_comfort).isChecked());
        TextView comfort = screen.findViewById(R.id.in_comfort).findViewById(R.id.tv_car);
        assertEquals(screen.getResources().getColor(R.color.colorPrimary), comfort.getCurrentTextColor());
        assertEquals(R.drawable.comfort_selected, shadowOf(comfort.getCompoundDrawables()[1]).getCreatedFromResId());

        CheckBox hand = screen.findViewById(R.id.cb_hand);
        CheckBox auto = screen.findViewById(R.id.cb_auto);
        hand.performClick();
        auto.performClick();
        // Tapping auto after hand unchecks hand, so only one transmission is sent.
        assertFalse(hand.isChecked());

        SeekBarPressure seek = screen.findViewById(R.id.seek);
        seek.setProgressLowInt(1);
        seek.setProgressHighInt(3);
        screen.findViewById(R.id.button).performClick();
        // Comfort maps to carType 3, auto to transmission 1, and seek indices 1 and 3 to the
        // prices 50 and 200.
        assertResult(screen, "3", "1", "50", "200");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingTheCheckedTypeClearsAllAndResetClearsTheRest() {
        DividTimeSelectedActivity screen = openFromHome();
        View root = screen.findViewById(android.R.id.content);
        screen.findViewById(R.id.in_suv).performClick();
        // A second tap on the checked row unchecks it, which leaves no type chosen.
        screen.findViewById(R.id.in_suv).performClick();
        for (int type : new int[]{R.id.in_economi, R.id.in_comfort, R.id.in_business, R.id.in_rach, R.id.in_suv}) {
            assertFalse(check(root, type).isChecked());
        }

        screen.findViewById(R.id.in_rach).performClick();
        ((CheckBox) screen.findViewById(R.id.cb_hand)).performClick();
        SeekBarPressure seek = screen.findViewById(R.id.seek);
        seek.setProgressLowInt(2);
        seek.setProgressHighInt(4);
        // The menu reset clears the price range as well: although seek indices 2 to 4 were set,
        // confirming afterwards sends four empty strings.
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertFalse(check(root, R.id.in_rach).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_hand)).isChecked());
        screen.findViewById(R.id.button).performClick();
        assertResult(screen, "", "", "", "");
    }

    @Test
    public void backReturnsTheLastConfirmedValues() {
        DividTimeSelectedActivity screen = openFromHome();
        screen.findViewById(R.id.in_business).performClick();
        screen.findViewById(R.id.button).performClick();
        // This tap unchecks business after it was confirmed; back must still return the confirmed
        // 2, not the cleared state.
        screen.findViewById(R.id.in_business).performClick();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(screen, "2", "", "", "");
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event at two thirds of the view's height, with down time and
        // event time both set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() * 2 / 3f, 0));
    }

    @Test
    public void draggingAThumbMovesItAndReportsIt() {
        DividTimeSelectedActivity screen = openFromHome();
        SeekBarPressure seek = screen.findViewById(R.id.seek);
        final int[] reported = new int[2];
        seek.setOnSeekBarChangeListener(new SeekBarPressure.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBarPressure bar, double low, double high, int lowIndex, int highIndex,
                                          double lowPercent, double highPercent) {
                reported[0] = lowIndex;
                reported[1] = highIndex;
            }
        });
        // left is a thumb inset of one third of the height, and step splits the remaining width
        // into five gaps, giving indices 0 to 5; for a 600 by 60 bar, left is 20 and step is 112.
        float left = seek.getHeight() / 3f;
        float step = (seek.getWidth() - 2 * left) / 5;

        // Pressing at index 5 takes the high thumb; releasing at 2.8 steps snaps it to index 3,
        // while the low thumb stays at 0.
        touch(seek, MotionEvent.ACTION_DOWN, left + 5 * step);
        touch(seek, MotionEvent.ACTION_MOVE, left + 3.2f * step);
        touch(seek, MotionEvent.ACTION_UP, left + 2.8f * step);
        assertEquals(0, reported[0]);
        assertEquals(3, reported[1]);

        touch(seek, MotionEvent.ACTION_DOWN, left);
        // The low thumb, dragged from 0 to 4.5 steps, ends at index 3, the high thumb's index,
        // rather than passing it.
        touch(seek, MotionEvent.ACTION_UP, left + 4.5f * step);
        assertEquals(3, reported[0]);
        assertEquals(3, reported[1]);
    }
}
