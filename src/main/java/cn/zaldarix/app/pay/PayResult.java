/*
 * Parses a payment answer made of name={value} fields joined by semicolons, and turns its status
 * code into a message. parse fills resultStatus, memo and result from the raw text and sets
 * finished. getMessage calls parse itself, so callers can use it on its own. It prefers the fixed
 * message for a known status over the memo.
 */
package cn.zaldarix.app.pay;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of a payment, in the form resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    public static final Map<String, String> STATUS_MESSAGES = new HashMap<>();

    static {
        STATUS_MESSAGES.put("9000", "支付成功");
        STATUS_MESSAGES.put("8000", "支付结果确认中");
        STATUS_MESSAGES.put("4000", "支付失败");
        STATUS_MESSAGES.put("6001", "支付已取消");
        STATUS_MESSAGES.put("6002", "网络连接出错");
    }

    /**
     * Each value is matched lazily up to a brace that is followed by a semicolon or the end. So
     * memo={a}b};result={x} gives memo a}b. Names other than the three are skipped.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(;|$)");
    private final String raw;
    /** Whether the answer held a status, that is whether the payment came to an end. */
    public boolean finished;
    public String resultStatus;
    public String memo;
    public String result;

    public PayResult(String raw) {
        this.raw = raw;
    }

    public void parse() {
        if (raw == null) {
            return;
        }
        Matcher field = FIELD.matcher(raw);
        while (field.find()) {
            if ("resultStatus".equals(field.group(1))) {
                resultStatus = field.group(2);
            } else if ("memo".equals(field.group(1))) {
                memo = field.group(2);
            } else if ("result".equals(field.group(1))) {
                result = field.group(2);
            }
        }
        finished = resultStatus != null && !resultStatus.isEmpty();
    }

    /** The status's message, else the memo. */
    public String getMessage() {
        parse();
        // A status missing from the table, including a null one, falls back to the memo, which may
        // itself be null.
        String message = STATUS_MESSAGES.get(resultStatus);
        return message != null ? message : memo;
    }
}
