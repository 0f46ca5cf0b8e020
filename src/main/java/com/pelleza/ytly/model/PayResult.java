/*
 * Pulls resultStatus, result and memo from a payment result map. A missing key leaves its field
 * null, so callers must handle a null status.
 */
package com.pelleza.ytly.model;

import java.util.Map;

/**
 * Result map of Alipay PayTask.payV2: resultStatus ("9000" success, "8000" pending), result, memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
