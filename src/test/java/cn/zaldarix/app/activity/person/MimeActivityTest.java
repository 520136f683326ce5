/*
 * Tests the personal page, opened from Home, in its logged-in and logged-out forms. Login state
 * lives in PreferenceUtils under login_user as JSON holding a token. The test server accepts
 * token-zhang and refuses other tokens. With an accepted token the page fetches the user info,
 * writes it back to the preference and swaps its header; with a refused one it clears the login.
 * openFromHome builds the page from the intent Home started, and opens taps a view and returns the
 * class of the activity that tap started.
 */
package cn.zaldarix.app.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.lib.util.PreferenceUtils;
import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.TestSupport;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.login.Authenticate4BeiQiActivity;
import cn.zaldarix.app.activity.login.Authenticate4SuNingActivity;
import cn.zaldarix.app.activity.login.AuthenticateActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.RegistStepOneActivity;
import cn.zaldarix.app.activity.order.IllegalLogActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.net.HttpCallback;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.dada.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MimeActivityTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private static MimeActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_mine).performClick();
        return Robolectric.buildActivity(MimeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String opens(MimeActivity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(MimeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aLoggedInUserSeesTheirInfoAndLogsOut() throws Exception {
        // Only a token is stored; the page itself loads the rest of the user from the server.
        PreferenceUtils.putString(context, "login_user", "{\"token\":\"token-zhang\"}");
        MimeActivity screen = openFromHome();
        // The user info arrives later, so the test waits for the phone number to show.
        TestSupport.idleUntil(() -> !text(screen, R.id.tv_phone).isEmpty());

        assertEquals("13800000001", text(screen, R.id.tv_phone));
        assertEquals("已认证", text(screen, R.id.tv_auth));
        TestSupport.idleUntil(() -> ((ImageView) screen.findViewById(R.id.iv_head)).getDrawable() != null);
        // When logged in, the rl_head header is hidden, and the fetched user is saved back with
        // its userName.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_head).getVisibility());
        assertTrue(PreferenceUtils.getString(context, "login_user", "").contains("\"userName\":\"zhangsan\""));
        assertEquals(OrdersManageActivity.class.getName(), opens(screen, R.id.itemview_order_manage));
        assertEquals(IllegalLogActivity.class.getName(), opens(screen, R.id.itemview_illegal_log));
        screen.findViewById(R.id.itemview_my_account).performClick();
        Intent account = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), account.getComponent().getClassName());
        // The account row passes the user name to AccountInfoActivity as the name extra.
        assertEquals("zhangsan", account.getStringExtra("name"));
        AccountInfoActivity accountInfo = Robolectric.buildActivity(AccountInfoActivity.class, account).setup().get();
        assertEquals("充值", ((TextView) accountInfo.findViewById(R.id.tv_menu)).getText().toString());
        accountInfo.findViewById(R.id.tv_menu).performClick();
        assertEquals(AccountAddMoneyActivity.class.getName(),
                shadowOf(accountInfo).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.rl_head2).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        int[] rows = {R.id.itemview_authenticate, R.id.itemview_authenticate_beiqi, R.id.itemview_authenticate_suning};
        Class<?>[] uploads = {AuthenticateActivity.class, Authenticate4BeiQiActivity.class, Authenticate4SuNingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            Intent upload = shadowOf(profile).getNextStartedActivity();
            assertEquals(uploads[i].getName(), upload.getComponent().getClassName());
            // The profile rows open the upload screens with no extras, so those screens start with
            // no card status.
            assertEquals(null, upload.getExtras());
        }

        screen.findViewById(R.id.tv_menu).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        // The first dialog button cancels the logout, so nothing is started.
        logout.findViewById(R.id.btn_dialog_first).performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.tv_menu).performClick();
        logout.findViewById(R.id.btn_dialog_second).performClick();
        // Confirming closes the page, starts Home and empties the stored login.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString(context, "login_user", ""));

        PreferenceUtils.putString(context, "login_user", "{\"token\":\"token-zhang\"}");
        final AtomicReference<String> code = new AtomicReference<>();
        // Calling the user info address with the old token after logout shows whether the server
        // still accepts it; onSuccess sets 0 only so that the wait ends in either case.
        HttpUploader.request(context, AppUrls.USER_INFO_URL, null, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                code.set("0");
            }

            @Override
            public void onFailure(String failure, String msg) {
                code.set(failure);
            }
        });
        TestSupport.idleUntil(() -> code.get() != null);
        // The server refuses the token with the failure code ec0002.
        assertEquals("ec0002", code.get());
    }

    @Test
    public void aLoggedOutUserIsSentToLoginOrRegistration() {
        MimeActivity screen = openFromHome();
        // When logged out, the rl_head header shows, and the menu offers registration.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_head).getVisibility());
        assertEquals("注册", text(screen, R.id.tv_menu));
        assertEquals(LoginActivity.class.getName(), opens(screen, R.id.btn_login));
        assertEquals(RegistStepOneActivity.class.getName(), opens(screen, R.id.tv_menu));
        // The coupon row needs a login and sends the user to LoginActivity, while contacting the
        // waitress works without one.
        assertEquals(LoginActivity.class.getName(), opens(screen, R.id.itemview_coupon));
        assertEquals(WaitressActivity.class.getName(), opens(screen, R.id.itemview_contact_waitress));
    }

    @Test
    public void aTokenTheServerRejectsLogsTheUserOut() throws Exception {
        PreferenceUtils.putString(context, "login_user", "{\"token\":\"token-unknown\"}");
        MimeActivity screen = openFromHome();
        // A refused token makes the page switch to the logged-out header, which the test waits
        // for.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.rl_head).getVisibility() == View.VISIBLE);

        // The stored login is cleared, and a toast asks the user to log in again.
        assertEquals("", PreferenceUtils.getString(context, "login_user", ""));
        assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("注册", text(screen, R.id.tv_menu));
    }
}
