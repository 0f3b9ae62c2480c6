package com.dorlaria.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The string PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        Matcher matcher = RESULT_STATUS.matcher(rawResult);
        if (matcher.find()) resultStatus = matcher.group(1);
    }

    /**
     * "9000" paid, "6001" cancelled by the user, other codes failures; "" when absent.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
