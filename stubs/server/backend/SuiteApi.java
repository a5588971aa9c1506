package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Backend stand-in: the tenant's suites, each with its building; a suite found by its code and bound to a tenant. */
final class SuiteApi {

    static void register(final Backend backend) {
        backend.on("/tenant.php/home/Tenant/suite_list", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return new JSONObject().put("status", "error").put("resulf", "请重新登录").toString();
                }
                JSONArray suites = new JSONArray();
                JSONArray own = backend.list("suites", "tenant_user_id", user.optString("user_id"));
                for (int i = 0; i < own.length(); i++) {
                    JSONObject suite = new JSONObject(own.getJSONObject(i).toString());
                    suite.put("build", backend.find("buildings", "building_id", suite.optString("building_id")));
                    suites.put(suite);
                }
                // no suite: no list (the callers take an empty list as a bound suite)
                return new JSONObject().put("status", "success")
                        .put("resulf", suites.length() == 0 ? (Object) "暂无套间" : suites).toString();
            }
        });
        // the free suite a code (or id) names, for a known user, lease dates as yyyy-MM-dd; the callers only decrypt, "null" refuses
        backend.on("/tenant.php/home/rent/code_data", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject suite = request.get("code").isEmpty() ? backend.find("suites", "suites_id", request.get("suites_id"))
                        : backend.find("suites", "code", request.get("code"));
                if (backend.find("users", "user_id", request.get("id")) == null || suite == null
                        || !suite.optString("tenant_user_id").isEmpty()) {
                    return Backend.encrypt("null");
                }
                JSONObject room = new JSONObject(suite, new String[] {"suites_id", "suites_number", "suites_square",
                        "suites_configure", "suites_rent", "suites_type", "pressure", "lease_start_time", "lease_end_time"});
                long start = Long.parseLong(suite.optString("lease_start_time", "0"));
                long end = Long.parseLong(suite.optString("lease_end_time", "0"));
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                room.put("lease_start_time", day.format(new Date(start * 1000))).put("lease_end_time", day.format(new Date(end * 1000)));
                boolean perfect = true;
                for (String field : new String[] {"suites_rent", "suites_square", "suites_type", "pressure"}) {
                    perfect &= !suite.optString(field).isEmpty();
                }
                room.put("term", String.valueOf(Math.round((end - start) / (86400 * 30.4))))
                        .put("next_month_deposit", suite.optString("suites_rent")).put("is_perfect", perfect && end > start ? "1" : "0");
                return Backend.encrypt(room.toString());
            }
        });
        // binds a free suite to the tenant (id and token); answered encrypted, "result" holds the tip or the refusal
        backend.on("/index.php/bang/contract", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.find("users", "user_id", request.get("id"));
                JSONObject suite = backend.find("suites", "suites_id", request.get("suites_id"));
                String refused = user == null || !user.optString("token").equals(request.get("token")) ? "请重新登录"
                        : suite == null ? "套间不存在" : !suite.optString("tenant_user_id").isEmpty() ? "该套间已被绑定" : null;
                if (refused != null) {
                    return Backend.encrypt(new JSONObject().put("status", "error").put("result", refused).toString());
                }
                suite.put("tenant_user_id", user.optString("user_id")).put("first_stay", request.get("remark"));
                user.put("binding", "1");
                JSONObject result = new JSONObject().put("building_id", suite.optString("building_id")).put("tip", "绑定成功");
                return Backend.encrypt(new JSONObject().put("status", "success").put("result", result).toString());
            }
        });
    }
}
