/*
 * Tests the recharge screen's Alipay path and its records menu. payWithAlipay fills in the amount,
 * switches the payment choice and taps pay. PayTask keeps the last order string it was given and
 * answers with whatever answerNextWith set, and field reads single quoted values out of that
 * order. PayResult parsing and the record list are checked separately from the payment.
 */
package cn.zaldarix.app.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.TestSupport;
import cn.zaldarix.app.pay.PayResult;
import cn.zaldarix.dada.R;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountAddMoneyActivityTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();

    /**
     * Tapping union pay and then alipay checks that the two boxes exclude each other before
     * paying.
     */
    private static AccountAddMoneyActivity payWithAlipay(String amount) {
        AccountAddMoneyActivity screen = Robolectric.buildActivity(AccountAddMoneyActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_add_money)).setText(amount);
        screen.findViewById(R.id.rl_unionpay).performClick();
        screen.findViewById(R.id.rl_alipay).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.cbx_alipay)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbx_union_pay)).isChecked());
        screen.findViewById(R.id.btn_add_money).performClick();
        return screen;
    }

    private static String field(String order, String name) {
        // Matches name="value" at the start or right after an ampersand, so looking up fee cannot
        // hit total_fee. For partner="2088"&total_fee="100" and the name total_fee, it returns
        // 100. A missing field fails with the name as the message.
        Matcher value = Pattern.compile("(^|&)" + name + "=\"([^\"]*)\"").matcher(order);
        assertTrue(name, value.find());
        return value.group(2);
    }

    @Test
    public void anAlipayOrderIsSignedAndHandedToPayTaskWhichAnswersUnpaid() throws Exception {
        AccountAddMoneyActivity screen = payWithAlipay("100");
        // Without answerNextWith, PayTask's answer ends in the expected toast, and the screen
        // stays open.
        TestSupport.idleUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        String order = PayTask.getLastOrder();
        assertEquals("100", field(order, "total_fee"));
        assertEquals("2088000000000001", field(order, "partner"));
        assertFalse(field(order, "out_trade_no").isEmpty());
        assertEquals("RSA", field(order, "sign_type"));

        // The recharge info answer, fetched straight from the server, must not contain privateKey.
        HttpURLConnection info = (HttpURLConnection) new URL(AppUrls.RECHARGE_INFO_URL).openConnection();
        info.setRequestMethod("POST");
        try (InputStream in = info.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertFalse(answer, new JSONObject(answer).getJSONObject("data").has("privateKey"));
        }
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(server.getPublicKey());
        // The signature covers everything before &sign=. The sign value is URL-decoded, then
        // Base64-decoded, and must verify with SHA1 RSA against the server's public key.
        verifier.update(order.substring(0, order.indexOf("&sign=")).getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(field(order, "sign"), "UTF-8"), Base64.DEFAULT)));
    }

    @Test
    public void aPaidAnswerClosesTheScreen() throws Exception {
        // An answer of 9000 makes the screen finish with the expected toast.
        PayTask.answerNextWith("9000");
        AccountAddMoneyActivity screen = payWithAlipay("50");
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultParsesARawAnswer() {
        // Raw answers are key={value} pairs joined by semicolons; parsing removes the braces, and
        // the result keeps its inner quotes and ampersands.
        PayResult result = new PayResult("resultStatus={8000};memo={处理中};result={partner=\"2088\"&success=\"true\"}");
        result.parse();
        assertTrue(result.finished);
        assertEquals("8000", result.resultStatus);
        assertEquals("处理中", result.memo);
        assertEquals("partner=\"2088\"&success=\"true\"", result.result);
        // With status 8000 the message is a fixed text, not the memo.
        assertEquals("支付结果确认中", result.getMessage());

        PayResult empty = new PayResult("memo={没有结果}");
        empty.parse();
        // Without resultStatus, the result is not marked finished, and the message falls back to
        // the memo.
        assertFalse(empty.finished);
        assertEquals("没有结果", empty.getMessage());
    }

    @Test
    public void theMenuOpensTheThreeRechargeRecords() {
        AccountAddMoneyActivity screen = Robolectric.buildActivity(AccountAddMoneyActivity.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The item is run through the toolbar's menu, as a tap on it would be.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_money_detail, 0);
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(RechargeLogActivity.class.getName(), records.getComponent().getClassName());

        RechargeLogActivity log = Robolectric.buildActivity(RechargeLogActivity.class, records).setup().get();
        ListView list = log.findViewById(R.id.xlistview);
        // The server's records give three rows; the third amount shows with a currency sign and
        // two decimals.
        assertEquals(3, list.getAdapter().getCount());
        TextView value = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_recharge_value);
        assertEquals("￥5000.00", value.getText().toString());
        assertEquals("充值记录", log.getSupportActionBar().getTitle());
    }
}
