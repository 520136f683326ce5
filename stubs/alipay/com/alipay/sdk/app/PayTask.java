package com.alipay.sdk.app;

import android.app.Activity;

/**
 * STAND-IN for the Alipay SDK's PayTask, a billing service that is not rebuilt here. It takes no payment:
 * every order is answered unpaid (resultStatus 6001) unless a test's own call to answerNextWith sets the
 * next answer. It keeps the last order it was handed, so that tests can read it.
 */
public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextStatus = UNPAID;
    private static String lastOrder;

    public PayTask(Activity activity) {
    }

    /** Called on a background thread; answers resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            lastOrder = orderInfo;
            status = nextStatus;
            nextStatus = UNPAID;
        }
        return "resultStatus={" + status + "};memo={" + (UNPAID.equals(status) ? "用户中途取消" : "") + "};result={}";
    }

    /** For a test only: the answer to the next pay call. */
    public static synchronized void answerNextWith(String resultStatus) {
        nextStatus = resultStatus;
    }

    public static synchronized String getLastOrder() {
        return lastOrder;
    }
}
