// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no Alipay on this host, so
// payV2 answers unpaid: resultStatus "6001" (user cancelled / not paid), result "".
// Test hook, for tests only: PayTask.setNextResult("9000") makes the next payV2 call (one call,
// then it is used up) answer that resultStatus instead; the app itself never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String UNPAID = "6001";

    private static String nextResult; // 测试设定的下一次结果，用一次就清掉

    public PayTask(Activity activity) {
        // 本机没有支付宝，不打开任何界面
    }

    /** 仅供测试：下一次 payV2 的 resultStatus */
    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    private static synchronized String takeResult() {
        String status = nextResult == null ? UNPAID : nextResult;
        nextResult = null;
        return status;
    }

    /** 支付（会阻塞，调用方放在子线程）；返回 resultStatus、result */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", takeResult());
        result.put("result", "");
        return result;
    }
}
