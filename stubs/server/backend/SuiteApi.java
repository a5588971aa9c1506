package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: the tenant's suites, each with its building. */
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
    }
}
