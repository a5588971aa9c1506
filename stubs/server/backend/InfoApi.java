package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend stand-in: Wi-Fi of the tenant's suites, router versions, notices (reading one marks it read, status "0"),
 * feedback types and feedback, rent order details.
 */
final class InfoApi {

    static void register(final Backend backend) {
        // WiFiPwdActivity decrypts only
        backend.on("/tenant.php/home/wifiInfo/index", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return error("请重新登录");
                }
                JSONArray list = new JSONArray();
                JSONArray suites = backend.list("suites", "tenant_user_id", user.optString("user_id"));
                for (int i = 0; i < suites.length(); i++) {
                    JSONObject suite = suites.getJSONObject(i);
                    JSONObject wifi = backend.find("wifi", "suites_id", suite.optString("suites_id"));
                    if (wifi != null) {
                        JSONObject building = backend.find("buildings", "building_id", suite.optString("building_id"));
                        list.put(new JSONObject().put("building_name", building.optString("building_name"))
                                .put("suites_number", suite.optString("suites_number"))
                                .put("ssid", wifi.optString("ssid")).put("key", wifi.optString("key")));
                    }
                }
                return success(list);
            }
        });
        // RouterActivity decrypts only; the versions are the top-level fields
        backend.on("/api/ver/smart_home_update", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return Backend.encrypt(new JSONObject(backend.data.getJSONObject("router"),
                        new String[] {"smart_light_ver", "opkg_update1", "opkg_update2", "firmware_version"}).toString());
            }
        });
        backend.on("/tenant.php/home/tenant/notice_list", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return error("请重新登录");
                }
                JSONObject result = new JSONObject().put("notice", new JSONArray()).put("system", new JSONArray());
                JSONArray notices = backend.list("notices", "user_id", user.optString("user_id"));
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject notice = notices.getJSONObject(i);
                    result.getJSONArray("1".equals(notice.optString("stytle")) ? "notice" : "system")
                            .put(new JSONObject(notice, new String[] {"id", "title", "addtime", "status"}));
                }
                return success(result);
            }
        });
        backend.on("/tenant.php/home/Tenant/notice_detail", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return read(backend, request, request.get("id"), "1");
            }
        });
        backend.on("/tenant.php/home/tenant/system_notice_details", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                return read(backend, request, request.get("notice_id"), "2");
            }
        });
        // ArgreeActivity sends JSON and decrypts only; the types request names the user "id"
        backend.on("/tenant.php/home/notice/feedback_style", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (user(backend, request.get("id"), request.get("token")) == null) {
                    return error("请重新登录");
                }
                return success(backend.data.getJSONArray("feedback_styles"));
            }
        });
        backend.on("/tenant.php/home/notice/feedback", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (backend.user(request) == null) {
                    return error("请重新登录");
                }
                if (request.get("main").isEmpty() || request.get("contact_information").isEmpty()) {
                    return error("反馈内容不完整");
                }
                if (backend.find("feedback_styles", "feedback_style_id", request.get("feedback_style_id")) == null) {
                    return error("反馈类型不存在");
                }
                JSONArray feedbacks = backend.data.getJSONArray("feedbacks");
                feedbacks.put(new JSONObject().put("id", String.valueOf(feedbacks.length() + 1))
                        .put("user_id", request.get("user_id")).put("main", request.get("main"))
                        .put("contact_information", request.get("contact_information"))
                        .put("feedback_style_id", request.get("feedback_style_id"))
                        .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return Backend.encrypt(new JSONObject().put("status", "success").put("resulf", "提交成功").toString());
            }
        });
        // RentDetailsActivity reads plain JSON or AES; the user is "id", only the user's own order
        backend.on("/tenant.php/home/rent/my_rent_details", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = user(backend, request.get("id"), request.get("token"));
                JSONObject order = backend.find("rent_orders", "order_id", request.get("order_id"));
                if (user == null || order == null || !order.optString("user_id").equals(user.optString("user_id"))) {
                    return new JSONObject().put("status", "error").put("resulf", "订单不存在").toString();
                }
                JSONObject details = new JSONObject(order, new String[] {"time_start", "time_end", "rent", "property_fee",
                        "network_fee", "pressure", "rent_total_cost", "pay_status"});
                details.put("suites_number", backend.find("suites", "suites_id", order.optString("suites_id"))
                        .optString("suites_number"));
                return new JSONObject().put("status", "success").put("resulf", details).toString();
            }
        });
    }

    /** A notice of the user and of this kind ("1" property, "2" system): its details; it is read from now on. */
    private static String read(Backend backend, Backend.Request request, String id, String stytle) throws Exception {
        JSONObject user = backend.user(request);
        JSONObject notice = backend.find("notices", "id", id);
        if (user == null || notice == null || !notice.optString("user_id").equals(user.optString("user_id"))
                || !stytle.equals(notice.optString("stytle"))) {
            return error("通知不存在");
        }
        notice.put("status", "0");
        JSONObject details = new JSONObject(notice, new String[] {"id", "title", "addtime"})
                .put("main", notice.optString("content"));
        if ("2".equals(stytle)) {
            details.put("style", "系统消息");
        }
        return success(details);
    }

    private static JSONObject user(Backend backend, String id, String token) {
        JSONObject user = backend.find("users", "user_id", id);
        return user != null && user.optString("token").equals(token) ? user : null;
    }

    private static String success(Object resulf) throws Exception {
        return Backend.encrypt(new JSONObject().put("status", "success").put("resulf", resulf).toString());
    }

    private static String error(String text) throws Exception {
        return Backend.encrypt(new JSONObject().put("status", "error").put("resulf", text).toString());
    }
}
