/*
 * Runs the card-upload screens AuthenticateActivity, Authenticate4SuNingActivity and
 * Authenticate4BeiQiActivity against the local server of TestSupport.ServerRule. Each test opens a
 * screen with status extras. It then feeds the screen pictures through pick, which plays the
 * camera or gallery app's part after choose has tapped the chooser. Finally uploadAndConfirm taps
 * done, waits for the uploaded dialog and compares the field names of the files the server stored.
 * Native graphics mode is used because the pictures are real JPEG bitmaps that the screens decode
 * and show.
 */
package cn.zaldarix.app.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaldarix.app.TestSupport;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.dada.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenticateActivitiesTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has a data folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is made accessible before the static map is read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Extras are read as key and value pairs, so they must come in pairs. The key isComefromRegist
     * always becomes the boolean true whatever its value; every other key becomes a string. For
     * example, open(AuthenticateActivity.class, "status_idpic", "3") gives the string extra
     * status_idpic with the value 3.
     */
    private static <T extends BaseActivity> T open(Class<T> screen, String... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            if ("isComefromRegist".equals(extras[i])) {
                bundle.putBoolean(extras[i], true);
            } else {
                bundle.putString(extras[i], extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle))
                .setup().get();
    }

    /**
     * Encodes a solid 1000 by 750 picture as JPEG at quality 90 and closes the given stream when
     * done.
     */
    private static void writePhoto(OutputStream out, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Taps the card's camera icon, then the chooser's camera or gallery button; what that started. */
    private static ShadowActivity.IntentForResult choose(BaseActivity screen, int cameraIcon, boolean camera) {
        screen.findViewById(cameraIcon).performClick();
        // The camera icon opens a popup chooser, which is found as the application's latest popup
        // window.
        View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        chooser.findViewById(camera ? R.id.btn_to_camera : R.id.btn_to_gallery).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Picks a picture for the card as the device's camera or gallery app would, and waits until it shows. */
    private void pick(BaseActivity screen, int cameraIcon, int image, boolean camera) throws Exception {
        ShadowActivity.IntentForResult started = choose(screen, cameraIcon, camera);
        Intent data = null;
        if (camera) {
            // The camera request carries the address to write to in EXTRA_OUTPUT and gets no data
            // back; the test writes a blue picture there, as a camera app would.
            assertEquals(1010, started.requestCode);
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writePhoto(screen.getContentResolver().openOutputStream(output), Color.BLUE);
        } else {
            // The gallery request asks for any image from external media; the answer names a red
            // picture file through its data address.
            assertEquals(101, started.requestCode);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
            assertEquals("image/*", started.intent.getType());
            File picked = server.newFile();
            writePhoto(new FileOutputStream(picked), Color.RED);
            data = new Intent().setData(Uri.fromFile(picked));
        }
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
        ImageView card = screen.findViewById(image);
        // The card's image is set after receiveResult returns, so the test idles the looper until
        // it appears.
        TestSupport.idleUntil(() -> card.getDrawable() != null);
    }

    /** Done, then the uploaded dialog after the bars reach 100; its confirm opens Home. */
    private void uploadAndConfirm(BaseActivity screen, String... fields) throws Exception {
        // fields must be the expected upload names in sorted order, because the stored names are
        // sorted before the two are compared.
        assertTrue(screen.findViewById(R.id.btn_done).isEnabled());
        screen.findViewById(R.id.btn_done).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog uploaded = ShadowDialog.getLatestDialog();
        assertEquals("认证", ((TextView) uploaded.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The progress bar is found on the screen only once the upload has started; the unit and
        // failure tests check that it is absent otherwise.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressbar_drivercard)).getProgress());
        String[] stored = server.uploads().toFile().list();
        for (int i = 0; i < stored.length; i++) {
            // Stored files carry a leading number with a dash and a .jpg ending; stripping both
            // leaves the field name, so 42-dlPic.jpg becomes dlPic.
            stored[i] = stored[i].replaceAll("^\\d+-|\\.jpg$", "");
        }
        Arrays.sort(stored);
        assertArrayEquals(fields, stored);
        uploaded.findViewById(R.id.btn_dialog_first).performClick();
        // The dialog's first button confirms and starts Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertTip(BaseActivity screen, int card, int status, int icon) {
        View overlay = screen.findViewById(card);
        // PIC_STATUS holds the tip text for each status index. The icon is compared by constant
        // state because getDrawable returns a new drawable on each call.
        assertEquals(UserDetailBean.PIC_STATUS[status], ((TextView) overlay.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(screen.getResources().getDrawable(icon).getConstantState(),
                ((ImageView) overlay.findViewById(R.id.iv_wrong_tip)).getDrawable().getConstantState());
    }

    @Test
    public void oneCardToRenewGoesToTheSinglePictureAddress() throws Exception {
        // Status 3 leaves the id card's camera icon visible with the wrong tip, status 1 hides the
        // driver card's icon with the right tip, and done stays disabled until a picture is
        // picked.
        AuthenticateActivity screen = open(AuthenticateActivity.class, "status_idpic", "3", "status_dcpic", "1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_camera_4id).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_camera_4drivecard).getVisibility());
        assertTip(screen, R.id.rl_id_card, 3, R.drawable.tip_wrong);
        assertTip(screen, R.id.rl_driver_card, 1, R.drawable.tip_right);
        assertFalse(screen.findViewById(R.id.btn_done).isEnabled());

        pick(screen, R.id.iv_camera_4id, R.id.iv_idcard, true);
        // Renewing a single card uploads it under the one field pic.
        uploadAndConfirm(screen, "pic");
    }

    @Test
    public void fromRegistrationBothCardsAreSentTogetherAndLeavingAsksFirst() throws Exception {
        AuthenticateActivity screen = open(AuthenticateActivity.class, "isComefromRegist", "");
        // When the screen is opened from registration, the menu shows the expected label, and
        // tapping it opens Home.
        assertEquals("跳过", ((TextView) screen.findViewById(R.id.tv_menu)).getText().toString());
        screen.findViewById(R.id.tv_menu).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.onBackPressed();
        // Back asks before leaving: the second button only closes the dialog and the screen stays,
        // while the first button opens Home.
        Dialog giveUp = ShadowDialog.getLatestDialog();
        assertTrue(giveUp.isShowing());
        giveUp.findViewById(R.id.btn_dialog_second).performClick();
        assertFalse(giveUp.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        giveUp.findViewById(R.id.btn_dialog_first).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        pick(screen, R.id.iv_camera_4id, R.id.iv_idcard, true);
        // With both cards missing, one picture is not enough to enable done.
        assertFalse(screen.findViewById(R.id.btn_done).isEnabled());
        pick(screen, R.id.iv_camera_4drivecard, R.id.iv_driver_card, false);
        uploadAndConfirm(screen, "dlPic", "idCardPic");
    }

    @Test
    public void suNingSendsAllThreeCards() throws Exception {
        Authenticate4SuNingActivity screen = open(Authenticate4SuNingActivity.class, "isComefromRegist", "");
        pick(screen, R.id.iv_camera_4id, R.id.iv_idcard, false);
        pick(screen, R.id.iv_camera_4drivecard, R.id.iv_driver_card, true);
        pick(screen, R.id.iv_camera_4workcard, R.id.iv_word_card, true);
        // This screen sends its third card as otherPic.
        uploadAndConfirm(screen, "dlPic", "idCardPic", "otherPic");
    }

    @Test
    public void suNingShowsTheStatusOfEachCard() {
        Authenticate4SuNingActivity screen = open(Authenticate4SuNingActivity.class,
                "status_idpic", "0", "status_dcpic", "2", "status_workpic", "1");
        // Status 0 hides the camera icon and shows the right tip, status 2 shows the icon with the
        // wrong tip, and status 1 also gets the right tip.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_camera_4id).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_camera_4drivecard).getVisibility());
        assertTip(screen, R.id.rl_id_card, 0, R.drawable.tip_right);
        assertTip(screen, R.id.rl_driver_card, 2, R.drawable.tip_wrong);
        assertTip(screen, R.id.rl_work_card, 1, R.drawable.tip_right);
    }

    @Test
    public void beiQiNeedsTheUnitBeforeItSendsAllThreeCards() throws Exception {
        Authenticate4BeiQiActivity screen = open(Authenticate4BeiQiActivity.class,
                "status_idpic", "2", "status_dcpic", "3", "status_workpic_beiqi", "2");
        assertTip(screen, R.id.rl_driver_card, 3, R.drawable.tip_wrong);
        pick(screen, R.id.iv_camera_4id, R.id.iv_idcard, true);
        pick(screen, R.id.iv_camera_4drivecard, R.id.iv_driver_card, false);
        pick(screen, R.id.iv_camera_4workcard, R.id.iv_word_card, true);

        // All three pictures are picked but the unit field is empty, so done only shows the toast;
        // it stays enabled, starts no upload and leaves no progress bar.
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("请填写所在单位！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_done).isEnabled());
        assertEquals(null, screen.findViewById(R.id.progressbar_drivercard));

        ((EditText) screen.findViewById(R.id.et_unit)).setText("北汽集团");
        // This screen names its third card othersPicture.
        uploadAndConfirm(screen, "dlPic", "idCardPic", "othersPicture");
    }

    @Test
    public void aCameraPictureIsNotTakenWhenTheUserCancels() throws Exception {
        // Each screen is opened as coming from registration, so its id card has no picture yet.
        BaseActivity[] screens = {
                open(AuthenticateActivity.class, "isComefromRegist", ""),
                open(Authenticate4SuNingActivity.class, "isComefromRegist", ""),
                open(Authenticate4BeiQiActivity.class, "isComefromRegist", "")};
        for (BaseActivity screen : screens) {
            ShadowActivity.IntentForResult started = choose(screen, R.id.iv_camera_4id, true);
            // The camera app had written its picture before the user backed out of it.
            writePhoto(screen.getContentResolver().openOutputStream(
                    (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.BLUE);
            // A cancelled answer must leave the already written file unused.
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            // Two seconds of main-looper time let any late loading finish before the card is
            // checked to still have no image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(null, ((ImageView) screen.findViewById(R.id.iv_idcard)).getDrawable());
        }
    }

    @Test
    public void aFailureAnswerIsToastedAndDoneCanBeTappedAgain() throws Exception {
        // A plain file takes the place of the uploads folder before any upload runs; each screen
        // below is then expected to get a failure answer.
        server.uploads().toFile().createNewFile();
        BaseActivity[] screens = {
                open(AuthenticateActivity.class, "status_idpic", "2", "status_dcpic", "0"),
                open(Authenticate4SuNingActivity.class, "status_idpic", "2", "status_dcpic", "0", "status_workpic", "0"),
                open(Authenticate4BeiQiActivity.class, "status_idpic", "2", "status_dcpic", "0",
                        "status_workpic_beiqi", "0", "uploadPicCompany", "北汽")};
        for (BaseActivity screen : screens) {
            pick(screen, R.id.iv_camera_4id, R.id.iv_idcard, true);
            screen.findViewById(R.id.btn_done).performClick();
            // Done is disabled while the upload runs and is enabled again once the failure answer
            // arrives.
            assertFalse(screen.findViewById(R.id.btn_done).isEnabled());
            TestSupport.idleUntil(() -> screen.findViewById(R.id.btn_done).isEnabled());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("服务器错误"));
            // After a failure, no progress bar is left on the screen.
            assertEquals(null, screen.findViewById(R.id.progressbar_drivercard));
        }
    }
}
