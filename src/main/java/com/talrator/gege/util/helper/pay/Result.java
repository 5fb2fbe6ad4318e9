/*
 * Splits Alipay's raw result string into resultStatus and memo and maps the status code to a
 * Chinese message for display. Both fields start empty, so every getter returns non-null text. An
 * empty or missing part leaves getMessage at its failure message.
 */
package com.talrator.gege.util.helper.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 * <p>
 * Parses the string PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 */
public class Result {

    private String resultStatus = "";
    private String memo = "";

    public Result(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Other items, such as result, are ignored; a memo that itself contains ";" is cut at that
        // point.
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = valueOf(item, "resultStatus");
            } else if (item.startsWith("memo")) {
                memo = valueOf(item, "memo");
            }
        }
    }

    /**
     * 状态码：9000 成功，8000 处理中，4000 失败，6001 用户取消，6002 网络错误
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 支付宝返回的说明文字（memo）
     */
    public String getResultMessage() {
        return memo;
    }

    /**
     * 状态码对应的提示
     */
    public String getMessage() {
        // Codes not listed here, 4000 included, fall through to the failure message.
        switch (resultStatus) {
            case "9000":
                return "支付成功";
            case "8000":
                return "支付结果确认中";
            case "6001":
                return "支付已取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付失败";
        }
    }

    private static String valueOf(String item, String key) {
        // "key={value}" gives value; a missing brace pair gives the text after "key=".
        String value = item.substring(Math.min(item.length(), key.length() + 1));
        // The value "{}" is stripped to an empty string.
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "}";
    }
}
