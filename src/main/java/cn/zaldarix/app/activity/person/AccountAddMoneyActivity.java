/*
 * Tops up the user's account through Alipay. The user picks a payment method, and submit then
 * fetches order data from the server, builds an order string, has the server sign it, and hands
 * the signed string to the Alipay SDK. The steps run requestAlipayInfo, then signOrder, then
 * buildOrderInfo, and each starts only after the previous server reply. This is because the order
 * string needs the partner, account, sign type and order id that the first reply stores in
 * aliPayInfo and orderId. The SDK result returns to the main thread through handler, which shows
 * the status text and closes the screen on success.
 */
package cn.zaldarix.app.activity.person;

import base.lib.util.Logger;
import base.lib.util.MessageUtils;
import base.lib.util.StringUtils;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zaldarix.app.pay.PayResult;
import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.bean.ALiPayModel;
import cn.zaldarix.app.net.HttpUploader;
import cn.zaldarix.app.net.RequestCallback;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.dada.R;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class AccountAddMoneyActivity extends BaseActivity {
    private static final String TAG = AccountAddMoneyActivity.class.getSimpleName();
    private Toolbar toolbar;
    private EditText amountEdit;
    private RelativeLayout alipayLayout;
    private RelativeLayout unionPayLayout;
    private CheckBox alipayCheckBox;
    private CheckBox unionPayCheckBox;
    private Button submitButton;
    /**
     * Filled from requestAlipayInfo's reply and read later by buildOrderInfo and signOrder.
     */
    private ALiPayModel aliPayInfo = new ALiPayModel();
    private String orderId;
    /**
     * Chosen method: -1 means none, 1 means Alipay, 2 means UnionPay; while it stays -1 the submit
     * button does nothing.
     */
    private int payType = -1;
    /**
     * Set only when the SDK reports status 9000; once it is true the activity finishes.
     */
    private boolean paySuccess = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_add_money;
    }

    @Override
    public void init() {
        findViews();
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_money, menu);
        return true;
    }

    private void initToolbar() {
        ToolbarHelper.setupToolbar(this, toolbar, R.string.account_add_money);
        // The menu item opens the recharge history; every menu click returns true, so it counts as
        // handled even for other ids.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_add_money_detail:
                        openActivity(RechargeLogActivity.class);
                        break;
                }
                return true;
            }
        });
        // These listeners are registered after findViews() has run in init(); called in the other
        // order, the views would still be null here.
        alipayLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void findViews() {
        toolbar = findView(R.id.toolbar);
        amountEdit = findView(R.id.et_add_money);
        alipayLayout = findView(R.id.rl_alipay);
        unionPayLayout = findView(R.id.rl_unionpay);
        alipayCheckBox = findView(R.id.cbx_alipay);
        unionPayCheckBox = findView(R.id.cbx_union_pay);
        submitButton = findView(R.id.btn_add_money);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rl_alipay:
                // Selecting a row checks its box, unchecks the other box and swaps the green and
                // white backgrounds, so the last tapped row is the only one shown as selected.
                payType = 1;
                alipayCheckBox.setChecked(true);
                unionPayCheckBox.setChecked(false);
                alipayLayout.setBackgroundResource(R.drawable.green_rectange_bg);
                unionPayLayout.setBackgroundResource(R.drawable.white_rectange_bg);
                break;

            case R.id.rl_unionpay:
                alipayCheckBox.setChecked(false);
                unionPayCheckBox.setChecked(true);
                payType = 2;
                alipayLayout.setBackgroundResource(R.drawable.white_rectange_bg);
                unionPayLayout.setBackgroundResource(R.drawable.green_rectange_bg);
                break;

            case R.id.btn_add_money:
                //1:支付宝 2:银联
                if (1 == payType) {
                    // Alipay starts the three-step server chain; no request is sent until a method
                    // has been picked.
                    requestAlipayInfo();
                } else if (2 == payType) {
                    MessageUtils.showToast(this, "银联充值");
                    payByUnionPay();
                }
                break;
        }
    }

    private void payByUnionPay() {

    }

    /**
     * 获取支付宝充值订单的订单号,合作者身份ID
     */
    private void requestAlipayInfo() {
        // No parameters are sent. The reply must carry account, partner, signType and orderId as
        // strings, and getString throws JSONException if any is missing; that exception is caught
        // below and shown as a failure toast.
        HttpUploader.request(this, AppUrls.RECHARGE_INFO_URL, null, new RequestCallback() {
            @Override
            public void onError(VolleyError e) {
                MessageUtils.showToast(AccountAddMoneyActivity.this, "充值失败,请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                Logger.log(TAG, result);
                try {
                    JSONObject json = new JSONObject(result);
                    aliPayInfo.account = json.getString("account");
                    aliPayInfo.partner = json.getString("partner");
                    aliPayInfo.signType = json.getString("signType");
                    orderId = json.getString("orderId");

                    // Signing starts only after all four values are stored, because buildOrderInfo
                    // reads them.
                    signOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageUtils.showToast(AccountAddMoneyActivity.this, "充值失败,请稍后重试");
                }
            }

            @Override
            public void onFailure(String msg) {
                MessageUtils.showToast(AccountAddMoneyActivity.this, msg);
            }
        });
    }

    /**
     * 订单签名
     */
    private void signOrder() {
        try {
            // Any exception while building or sending is caught at the bottom and only printed, so
            // in that case the user sees no message.
            String payOrderInfo = buildOrderInfo();
            Logger.log(TAG, "充值订单信息---------" + payOrderInfo);

            // Stops before the network call when the built order string is empty.
            if(StringUtils.isEmpty(payOrderInfo)) {
                MessageUtils.showToast(this, "订单信息不完整,请重试");
                return;
            }

            // 订单由服务器用商户私钥签名,私钥只在服务器上
            Map<String, String> params = new HashMap<>();
            // The unsigned order string is posted under the key orderInfo, and the server reply
            // must hold a sign field.
            params.put("orderInfo", payOrderInfo);
            HttpUploader.request(this, AppUrls.RECHARGE_SIGN_URL, params, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        String sign = new JSONObject(result).getString("sign");
                        Logger.log(TAG, "sign-1---------" + sign);
                        // notify_url was already encoded in buildOrderInfo; the other values stay
                        // exactly as built.
                        sign = URLEncoder.encode(sign);
                        Logger.log(TAG, "sign-2---------" + sign);
                        // 仅需对sign 做URL编码
                        String signedOrder = payOrderInfo + "&sign=" + "\"" + sign + "\"&" + "sign_type=" + "\"" + aliPayInfo.signType + "\"";

                        // The result keeps the key="value"&… form and ends with &sign="<encoded
                        // sign>"&sign_type="<signType>".
                        Logger.log(TAG, "充值订单最终信息---------" + signedOrder);
                        // PayTask.pay blocks until the Alipay flow returns, so it runs on a new
                        // thread. The raw result string is posted to handler as what 1, so the UI
                        // work happens on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = new PayTask(AccountAddMoneyActivity.this).pay(signedOrder, true);
                                handler.sendMessage(handler.obtainMessage(1, result));
                            }
                        }).start();
                    } catch (JSONException e) {
                        MessageUtils.showToast(AccountAddMoneyActivity.this, "充值失败,请稍后重试");
                    }
                }

                @Override
                public void onFailure(String msg) {
                    MessageUtils.showToast(AccountAddMoneyActivity.this, msg);
                }

                @Override
                public void onError(VolleyError e) {
                    MessageUtils.showToast(AccountAddMoneyActivity.this, "充值失败,请稍后重试");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼装支付宝订单信息
     */
    private String buildOrderInfo() {
        // The amount is used exactly as typed, with no parsing, and becomes total_fee.
        String amount = amountEdit.getText().toString();

        StringBuilder orderParam = new StringBuilder();
        // Each field is written as key="value" and the fields are joined with &. For partner P and
        // order O, the string begins partner="P"&out_trade_no="O".
        orderParam.append("partner=").append("\"").append(aliPayInfo.partner).append("\"");
        orderParam.append("&out_trade_no=").append("\"").append(orderId).append("\"");
        orderParam.append("&subject=").append("\"").append("充值").append("\"");
        orderParam.append("&body=").append("\"").append("用户充值").append("\"");
        orderParam.append("&total_fee=").append("\"").append(amount).append("\"");
        // Only the notify URL is URL-encoded before quoting; every other value is inserted as it
        // is.
        String notifyUrl = URLEncoder.encode(AppUrls.RECHARGE_NOTIFY_URL);
        Logger.log(this, "充值回调地址:" + notifyUrl);
        orderParam.append("&notify_url=").append("\"").append(notifyUrl).append("\"");
        orderParam.append("&service=").append("\"").append("mobile.securitypay.pay").append("\"");
        orderParam.append("&_input_charset=").append("\"").append("UTF-8").append("\"");
        orderParam.append("&payment_type=").append("\"").append("1").append("\"");
        orderParam.append("&seller_id=").append("\"").append(aliPayInfo.account).append("\"");
        //设置未付款交易的超时时间
        orderParam.append("&it_b_pay=").append("\"").append("1d").append("\"");

        return new String(orderParam);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * payment thread are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult result = new PayResult((String) msg.obj);

            switch (msg.what) {
                case 1:
                    // what 1 carries the PayTask result string; a null result is reported as a
                    // failed recharge.
                    if (msg.obj == null) {
                        MessageUtils.showToast(AccountAddMoneyActivity.this, "充值失败,请稍后重试");
                    } else {
                        PayResult payResult = new PayResult(msg.obj.toString());
                        // parse() fills finished and resultStatus, and the toast text is looked up
                        // in PayResult.STATUS_MESSAGES by that status.
                        payResult.parse();
                        if (payResult.finished) {//支付完成
                            String resultInfo = PayResult.STATUS_MESSAGES.get(payResult.resultStatus);
                            MessageUtils.showToast(AccountAddMoneyActivity.this, resultInfo);

                            // The status string is compared as a number. "9000" sets paySuccess
                            // and the screen closes; any other finished status only shows its
                            // message and leaves the screen open.
                            if (StringUtils.toDouble(payResult.resultStatus) == 9000) {
                                paySuccess = true;
                            }

                            if (paySuccess) {
                                finish();
                            }
                        }
                    }
                    break;
                // what 2 shows the message of the PayResult built from msg.obj; the payment thread
                // in this class only posts what 1.
                case 2:
                    Toast.makeText(AccountAddMoneyActivity.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
