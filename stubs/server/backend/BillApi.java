package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: the tenant's bills ("bills" of the state; order_type 1 rent, 2 repair, 3 water and power,
 * 4 deposit; pay_status 1 unpaid, 2 paid): the outstanding list, the history per kind, the search, the detail of each kind.
 */
final class BillApi {

    /** Fields of a list row, as BillActivity, BillRecordActivity and FaultSearchActivity read them. */
    static final String[] ROW = {"order_id", "title", "m_id", "order_type", "time", "total_cost", "pay_status",
            "suites_name", "pressure"};
    static final String[] RENT = {"rent", "network_fee", "property_fee", "time", "suites_name", "pay_status", "remarks"};
    static final String[] WATER_POWER = {"water_total", "ele_total", "water_total_money", "ele_total_money",
            "water_price", "ele_price", "suites_name", "pay_status", "current_ele_number", "current_water_number",
            "pre_ele_number", "pre_water_number", "remarks"};
    static final String[] DEPOSIT = {"pressure", "pay_status", "time", "suites_name", "remarks"};
    static final String[] REPAIR = {"service_name", "pay_status", "suites_name", "remarks"};

    static void register(final Backend backend) {
        // 未支付的账单
        backend.on("/api/Accountbill/account", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return rows(backend, request, "", "1", "");
            }
        });
        // 某类的全部账单
        backend.on("/api/Accountbill/account_record", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return rows(backend, request, request.get("type"), "", "");
            }
        });
        // where: 月份 yyyy-MM (账单时间以它开头) 或搜索的文字 (标题、房间里有它)
        backend.on("/api/Accountbill/client_search", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return rows(backend, request, request.get("type"), "", request.get("where"));
            }
        });
        backend.on("/api/Accountbill/rent_account", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject bill = bill(backend, request, "order_id", "1");
                return bill == null ? missing(backend, request) : success().put("account",
                        new JSONObject(bill, RENT).put("rent_total_cost", bill.optString("total_cost"))).toString();
            }
        });
        backend.on("/api/Accountbill/w_e_account", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject bill = bill(backend, request, "order_id", "3");
                return bill == null ? missing(backend, request) : success().put("content",
                        new JSONObject(bill, WATER_POWER).put("all_total_money", bill.optString("total_cost"))
                                .put("addtime", bill.optString("time"))).toString();
            }
        });
        backend.on("/api/Accountbill/pressure_account", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject bill = bill(backend, request, "order_id", "4");
                return bill == null ? missing(backend, request)
                        : success().put("content", new JSONObject(bill, DEPOSIT)).toString();
            }
        });
        // 维修账单按维修单号 m_id 查
        backend.on("/api/Accountbill/maintain_account", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject bill = bill(backend, request, "m_id", "2");
                return bill == null ? missing(backend, request) : success().put("account",
                        new JSONObject(bill, REPAIR).put("maintain_total_cost", bill.optString("total_cost"))).toString();
            }
        });
    }

    /** The signed-in user's bills of the type and pay status ("" for any) that match where ("" for all). */
    private static String rows(Backend backend, Backend.Request request, String type, String status, String where)
            throws Exception {
        JSONObject user = backend.user(request);
        if (user == null) {
            return error("请重新登录");
        }
        JSONArray content = new JSONArray();
        JSONArray bills = backend.list("bills", "user_id", user.optString("user_id"));
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if ((type.isEmpty() || type.equals(bill.optString("order_type")))
                    && (status.isEmpty() || status.equals(bill.optString("pay_status")))
                    && (where.isEmpty() || bill.optString("time").startsWith(where)
                    || bill.optString("title").contains(where) || bill.optString("suites_name").contains(where))) {
                content.put(new JSONObject(bill, ROW));
            }
        }
        // 没有账单时不带 content，界面显示空页面
        return content.length() == 0 ? error("暂无账单") : success().put("content", content).toString();
    }

    /** The signed-in user's bill of this kind whose field has the request's value, or null. */
    private static JSONObject bill(Backend backend, Backend.Request request, String field, String type) {
        JSONObject user = backend.user(request);
        JSONArray bills = backend.list("bills", field, request.get(field));
        for (int i = 0; user != null && i < bills.length(); i++) {
            JSONObject bill = bills.optJSONObject(i);
            if (type.equals(bill.optString("order_type")) && user.optString("user_id").equals(bill.optString("user_id"))) {
                return bill;
            }
        }
        return null;
    }

    private static String missing(Backend backend, Backend.Request request) throws Exception {
        return error(backend.user(request) == null ? "请重新登录" : "账单不存在");
    }

    static JSONObject success() throws Exception {
        return new JSONObject().put("status", "success");
    }

    static String error(String msg) throws Exception {
        return new JSONObject().put("status", "error").put("msg", msg).toString();
    }
}
