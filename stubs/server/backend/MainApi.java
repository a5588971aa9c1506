package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: what the main screen and the "me" tab ask for (pages, token, app version, keeper, counts). */
final class MainApi {

    static void register(final Backend backend) {
        // the web pages of the tabs and the guide, by type
        backend.on("/api/AppEncryption/page_url", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return new JSONObject().put("status", "success").put("content", backend.data.getJSONArray("pages")).toString();
            }
        });
        // the user's current token; the caller only decrypts
        backend.on("/api/user/getToken", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.find("users", "user_id", request.get("user_id"));
                if (user == null) {
                    return Backend.encrypt(new JSONObject().put("status", "error").put("msg", "用户不存在").toString());
                }
                return Backend.encrypt(new JSONObject().put("status", "success").put("token", user.optString("token")).toString());
            }
        });
        // the newest version of the app for this firmware (4 = the tenant app)
        backend.on("/api/AppEncryption/version_control", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject version = backend.find("versions", "firmware", request.get("firmware"));
                if (version == null) {
                    return new JSONObject().put("status", "error").put("msg", "没有该版本").toString();
                }
                return new JSONObject().put("status", "success").put("content", new JSONObject(version,
                        new String[] {"version", "url", "update_main", "force"})).toString();
            }
        });
        // the keeper of the building of the tenant's first suite
        backend.on("/api/housekeeper/distance", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONArray suites = backend.list("suites", "tenant_user_id", request.get("user_id"));
                JSONObject building = suites.length() == 0 ? null
                        : backend.find("buildings", "building_id", suites.getJSONObject(0).optString("building_id"));
                if (building == null) {
                    return new JSONObject().put("status", "error").put("msg", "您还未绑定套间").toString();
                }
                return new JSONObject().put("status", "success").put("phone", building.optString("mobile")).toString();
            }
        });
        // unread notices (status "1") and bills of the user
        backend.on("/tenant.php/home/index/notice_user", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                String id = request.get("user_id");
                if (backend.find("users", "user_id", id) == null) {
                    return new JSONObject().put("status", "error").put("resulf", "用户不存在").toString();
                }
                JSONArray notices = backend.list("notices", "user_id", id);
                int unread = 0;
                for (int i = 0; i < notices.length(); i++) {
                    if ("1".equals(notices.getJSONObject(i).optString("status"))) {
                        unread++;
                    }
                }
                JSONObject counts = new JSONObject().put("notice_counts", String.valueOf(unread))
                        .put("order_counts", String.valueOf(backend.list("bills", "user_id", id).length()));
                return new JSONObject().put("status", "success").put("resulf", counts).toString();
            }
        });
    }
}
