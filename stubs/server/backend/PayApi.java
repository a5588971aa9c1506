package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Backend stand-in: paying a bill or a repair. The pay types ("pay_types"), the Alipay order string and the WeChat
 * prepay data of an order, the paid notice after Alipay, and offline-pay requests ("offline_pays").
 * An order is a bill (order_style = its order_type) or, for order_style 2, a repair order of the state (its account_id).
 */
final class PayApi {

    /** The merchant's accounts with Alipay and WeChat. */
    static final String ALIPAY_APP_ID = "2021000000000001";
    static final String WX_APP_ID = "wx00000000example";
    static final String WX_PARTNER_ID = "1900000001";

    static void register(final Backend backend) {
        // type=2: 维修单能用的方式；不带 type: 账单的全部方式
        backend.on("/api/paytype/pay_list", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONArray types = new JSONArray();
                JSONArray all = backend.data.getJSONArray("pay_types");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject type = all.getJSONObject(i);
                    if (!"2".equals(request.get("type")) || "1".equals(type.optString("repair"))) {
                        types.put(new JSONObject(type, new String[] {"name", "type", "id"}));
                    }
                }
                return types.toString();
            }
        });
        // 支付宝订单串，app 原样交给 PayTask；找不到或已支付时回错误 JSON（PayTask 照样答未支付）
        backend.on("/api/Alipays/index", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = payable(backend, request);
                if (order == null) {
                    return BillApi.error("订单不存在或已支付");
                }
                String tradeNo = request.get("order_style") + "_" + request.get("order_id");
                order.put("out_trade_no", tradeNo);
                JSONObject biz = new JSONObject().put("out_trade_no", tradeNo).put("total_amount", amount(order))
                        .put("subject", order.optString("title", order.optString("service_name")))
                        .put("product_code", "QUICK_MSECURITY_PAY");
                // The order string has no sign, sign_type or timestamp. An Alipay app-pay order
                // string, which is what PayTask receives, carries all three, and its sign is made
                // by the merchant over the other parameters.
                return "app_id=" + ALIPAY_APP_ID + "&biz_content=" + biz + "&charset=utf-8"
                        + "&method=alipay.trade.app.pay&version=1.0";
            }
        });
        backend.on("/api/Wxpays/order_pay", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = payable(backend, request);
                if (order == null) {
                    return BillApi.error("订单不存在或已支付");
                }
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                // The prepay id is built here from the time, order_style and order_id. In WeChat
                // Pay, a prepay id only comes back from WeChat's unified-order API.
                String prepayId = "wx" + timestamp + request.get("order_style") + request.get("order_id");
                JSONObject app = new JSONObject().put("appid", WX_APP_ID).put("partnerid", WX_PARTNER_ID)
                        .put("prepayid", prepayId).put("packagestr", "Sign=WXPay")
                        .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", timestamp)
                        .put("sign", ""); // 微信替身不验签名
                return BillApi.success().put("responseData", new JSONObject().put("app_response", app)).toString();
            }
        });
        // 支付宝支付成功后的通知：type 是账单种类；只认这位用户、已下过支付宝订单的账单
        backend.on("/api/Edituser_id/edit_user_id", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = order(backend, request.get("order_id"), request.get("type"));
                if (order == null || !order.optString("user_id").equals(request.get("user_id"))
                        || !order.has("out_trade_no")) {
                    return BillApi.error("订单不存在");
                }
                order.put("pay_status", "2");
                return BillApi.success().put("msg", "支付成功").toString();
            }
        });
        backend.on("/api/Offlinepays/index", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (payable(backend, request) == null) {
                    return BillApi.error("订单不存在或已支付");
                }
                JSONArray asked = backend.data.getJSONArray("offline_pays");
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject one = asked.getJSONObject(i);
                    if (one.optString("order_id").equals(request.get("order_id"))
                            && one.optString("order_style").equals(request.get("order_style"))) {
                        return BillApi.error("已申请线下支付，请等待管家确认");
                    }
                }
                asked.put(new JSONObject().put("order_id", request.get("order_id"))
                        .put("order_style", request.get("order_style")).put("time", System.currentTimeMillis() / 1000));
                return BillApi.success().put("msg", "申请线下支付成功").toString();
            }
        });
    }

    /** The unpaid order of the request's order_id and order_style, or null. */
    private static JSONObject payable(Backend backend, Backend.Request request) {
        JSONObject order = order(backend, request.get("order_id"), request.get("order_style"));
        return order == null || "2".equals(order.optString("pay_status")) ? null : order;
    }

    /** The bill with this id and kind; for kind 2 (repair, 5 too) also a repair order of any other array by its account_id. */
    static JSONObject order(Backend backend, String id, String style) {
        JSONArray bills = backend.list("bills", "order_id", id);
        for (int i = 0; i < bills.length(); i++) {
            String type = bills.optJSONObject(i).optString("order_type");
            if (type.equals(style) || ("2".equals(style) && "5".equals(type))) {
                return bills.optJSONObject(i);
            }
        }
        for (Iterator<String> keys = backend.data.keys(); "2".equals(style) && keys.hasNext(); ) {
            String key = keys.next();
            JSONObject repair = "bills".equals(key) ? null : backend.find(key, "account_id", id);
            if (repair != null) {
                return repair;
            }
        }
        return null;
    }

    private static String amount(JSONObject order) {
        for (String field : new String[] {"total_cost", "pressure", "account"}) {
            if (order.optString(field).length() > 0) {
                return order.optString(field);
            }
        }
        return "";
    }
}
