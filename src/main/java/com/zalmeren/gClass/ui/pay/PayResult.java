/*
 * Pulls the resultStatus and result entries out of a raw result map and exposes them read-only.
 */
package com.zalmeren.gClass.ui.pay;

import java.util.Map;

/**
 * 支付宝客户端支付结果（PayTask.payV2 返回的 resultStatus / result）
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
