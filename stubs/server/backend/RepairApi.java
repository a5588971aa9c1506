package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: repair orders of a tenant ("repair_orders"; complete_schedule 0 reported, 1 keeper assigned,
 * 2 priced, 3 paid and in repair, 9 done; "cancelled" once cancelled), the visit time slots ("repair_periods"), the
 * keepers ("keepers"), evaluations (an order's "comment") and the chat between a tenant and a keeper ("chat_lists",
 * "chat_messages"; send_type "1" from the keeper, "0" from the tenant). Replies are plain JSON: every caller reads it.
 */
final class RepairApi {

    /** The steps of an order not done yet: reported, keeper assigned, priced (these three can be cancelled), paid. */
    static final List<String> OPEN = Arrays.asList("0", "1", "2", "3");

    static void register(final Backend backend) {
        // 报修表单：租客的房间和可预约的时间段（period 是数组的文字）
        backend.on("/api/Newmaintenance/reservation_info", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return error("请重新登录");
                }
                JSONArray rooms = new JSONArray();
                JSONArray suites = backend.list("suites", "tenant_user_id", user.optString("user_id"));
                for (int i = 0; i < suites.length(); i++) {
                    JSONObject suite = suites.getJSONObject(i);
                    JSONObject building = backend.find("buildings", "building_id", suite.optString("building_id"));
                    rooms.put(new JSONObject().put("building_id", building.optString("building_id"))
                            .put("building_name", building.optString("building_name"))
                            .put("suites_ids", suite.optString("suites_id"))
                            .put("suites_number", suite.optString("suites_number")));
                }
                JSONObject content = new JSONObject().put("suites_info", rooms)
                        .put("period", backend.data.getJSONArray("repair_periods").toString());
                return success().put("content", content).toString();
            }
        });
        backend.on("/api/Newmaintenance/reservation_add", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return error("请重新登录");
                }
                JSONObject suite = backend.find("suites", "suites_id", request.get("suites_id"));
                if (suite == null || !suite.optString("tenant_user_id").equals(user.optString("user_id"))
                        || !suite.optString("building_id").equals(request.get("building_id"))) {
                    return error("请选择您租住的房间");
                }
                if (request.get("service_name").isEmpty() || request.get("details").isEmpty()) {
                    return error("维修名称和描述不能为空");
                }
                if (!slot(backend, request.get("time_point"))
                        || request.get("appointment").compareTo(today("yyyy-MM-dd")) < 0) {
                    return error("预约时间不正确");
                }
                JSONArray images = new JSONArray();
                for (int i = 0; request.files.containsKey("images[" + i + "]"); i++) {
                    images.put(backend.keepPicture(request.files.get("images[" + i + "]")));
                }
                if (images.length() == 0) {
                    return error("报修图不能为空");
                }
                JSONArray orders = backend.data.getJSONArray("repair_orders");
                int id = 0;
                for (int i = 0; i < orders.length(); i++) {
                    id = Math.max(id, orders.getJSONObject(i).optInt("id"));
                }
                id++;
                JSONObject order = new JSONObject().put("id", String.valueOf(id))
                        .put("order_number", "WX" + today("yyyyMMdd") + String.format("%03d", id))
                        .put("user_id", user.optString("user_id")).put("complete_schedule", "0")
                        .put("keeper_id", "").put("account", "").put("account_id", "")
                        .put("is_enter", "1".equals(request.get("is_enter")) ? "1" : "0")
                        .put("maintenance_images", images);
                for (String field : new String[] {"suites_id", "building_id", "service_name", "details",
                        "appointment", "time_point"}) {
                    order.put(field, request.get(field));
                }
                orders.put(order);
                return success().put("msg", "报修成功").toString();
            }
        });
        // type 1: 进行中的订单（0-3）和已完成未评价的，type 9: 已完成的；没有订单时回错误，页面显示空白页
        backend.on("/api/Newmaintenance/malfunction_order", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return error("请重新登录");
                }
                String type = request.get("type");
                JSONArray list = new JSONArray();
                JSONArray own = backend.list("repair_orders", "user_id", user.optString("user_id"));
                for (int i = own.length() - 1; i >= 0; i--) {
                    JSONObject order = own.getJSONObject(i);
                    String step = order.optString("complete_schedule");
                    boolean current = OPEN.contains(step) || "9".equals(step) && !order.has("comment");
                    if (!order.has("cancelled") && ("9".equals(type) ? "9".equals(step) : "1".equals(type) && current)) {
                        list.put(new JSONObject(order, new String[] {"id", "order_number", "service_name", "appointment", "time_point"}));
                    }
                }
                if (list.length() == 0) {
                    return error("暂无维修订单");
                }
                return success().put("malfunction_list", list).toString();
            }
        });
        // 付款前（0-2）可以取消
        backend.on("/api/Newmaintenance/cancel_malfunction_order", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = order(backend, request);
                if (order == null) {
                    return error("订单不存在");
                }
                if (order.has("cancelled") || !OPEN.subList(0, 3).contains(order.optString("complete_schedule"))) {
                    return error("该订单不能取消");
                }
                order.put("cancelled", today("yyyy-MM-dd HH:mm:ss"));
                return success().put("msg", "取消成功").toString();
            }
        });
        backend.on("/api/Accountbill/maintain_housekeeper", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = order(backend, request);
                if (order == null) {
                    return error("订单不存在");
                }
                return success().put("account", detail(backend, order)).toString();
            }
        });
        // 已完成订单的详情和评价；没评价时 comment 为 "0"
        backend.on("/api/Maintenancecomment/comment", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = order(backend, request);
                if (order == null) {
                    return error("订单不存在");
                }
                JSONObject comment = order.optJSONObject("comment");
                JSONObject account = detail(backend, order).put("comment", comment == null ? "0" : "1");
                account.put("comment_commnet", comment == null
                        ? new JSONObject().put("comment", "").put("result_star", "").put("commnet_images", "")
                        : new JSONObject().put("comment", comment.optString("comment"))
                                .put("result_star", comment.optString("result_star"))
                                .put("commnet_images", images(comment.optJSONArray("images"))));
                return success().put("account", account).toString();
            }
        });
        backend.on("/api/Maintenancecomment/comment_add", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject order = order(backend, request);
                if (order == null) {
                    return error("订单不存在");
                }
                if (!"9".equals(order.optString("complete_schedule")) || order.has("comment")) {
                    return error("该订单不能评价");
                }
                if (!request.get("star").matches("[1-5]") || request.get("comment").isEmpty()) {
                    return error("请填写评分和评价内容");
                }
                JSONArray images = new JSONArray();
                for (int i = 0; request.files.containsKey("images[" + i + "]"); i++) {
                    images.put(backend.keepPicture(request.files.get("images[" + i + "]")));
                }
                order.put("comment", new JSONObject().put("comment", request.get("comment"))
                        .put("result_star", request.get("star")).put("images", images));
                return success().put("msg", "评价成功").toString();
            }
        });
        // 租客打开和管家的聊天：记进管家的聊天列表
        backend.on("/api/maintenance/chat_list_save", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (backend.find("keepers", "keeper_id", request.get("keeper_id")) == null
                        || backend.find("users", "user_id", request.get("tenant_id")) == null) {
                    return error("用户不存在");
                }
                JSONArray lists = backend.list("chat_lists", "keeper_id", request.get("keeper_id"));
                JSONObject entry = null;
                for (int i = 0; i < lists.length(); i++) {
                    if (lists.getJSONObject(i).optString("tenant_id").equals(request.get("tenant_id"))) {
                        entry = lists.getJSONObject(i);
                    }
                }
                if (entry == null) {
                    entry = new JSONObject().put("keeper_id", request.get("keeper_id")).put("tenant_id", request.get("tenant_id"));
                    backend.data.getJSONArray("chat_lists").put(entry);
                }
                entry.put("suites_id", request.get("suites_id")).put("building_id", request.get("building_id"))
                        .put("time", today("yyyy-MM-dd HH:mm:ss"));
                return success().toString();
            }
        });
        backend.on("/api/maintenance/chat_message", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (backend.find("keepers", "keeper_id", request.get("keeper_id")) == null) {
                    return error("管家不存在");
                }
                JSONArray content = new JSONArray();
                JSONArray all = backend.list("chat_messages", "keeper_id", request.get("keeper_id"));
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("tenant_id").equals(request.get("tenant_id"))) {
                        content.put(new JSONObject(all.getJSONObject(i), new String[] {"message", "send_time", "send_type"}));
                    }
                }
                return success().put("content", content).toString();
            }
        });
        // 租客发给管家：send_id 是租客，receive_id 是管家
        backend.on("/api/maintenance/chat_message_save", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (backend.find("keepers", "keeper_id", request.get("receive_id")) == null
                        || backend.find("users", "user_id", request.get("send_id")) == null) {
                    return error("用户不存在");
                }
                if (request.get("message").trim().isEmpty()) {
                    return error("消息不能为空");
                }
                backend.data.getJSONArray("chat_messages").put(new JSONObject().put("keeper_id", request.get("receive_id"))
                        .put("tenant_id", request.get("send_id")).put("send_type", "0")
                        .put("message", request.get("message")).put("send_time", today("yyyy-MM-dd HH:mm:ss")));
                return success().put("msg", "发送成功").toString();
            }
        });
    }

    /** The request's order (m_id) if it belongs to the signed-in user, or null. */
    private static JSONObject order(Backend backend, Backend.Request request) {
        JSONObject user = backend.user(request);
        JSONObject order = backend.find("repair_orders", "id", request.get("m_id"));
        return user == null || order == null || !order.optString("user_id").equals(user.optString("user_id")) ? null : order;
    }

    /** Whether this is one of the visit time slots. */
    private static boolean slot(Backend backend, String time) throws Exception {
        JSONArray periods = backend.data.getJSONArray("repair_periods");
        for (int i = 0; i < periods.length(); i++) {
            if (periods.getString(i).equals(time)) {
                return true;
            }
        }
        return false;
    }

    /** An order as the detail screens read it: its room, keeper and images (the images as the text of an array). */
    private static JSONObject detail(Backend backend, JSONObject order) throws Exception {
        JSONObject account = new JSONObject(order, new String[] {"service_name", "appointment", "time_point", "is_enter",
                "details", "keeper_id", "complete_schedule", "account", "account_id", "building_id", "suites_id"});
        JSONObject suite = backend.find("suites", "suites_id", order.optString("suites_id"));
        JSONObject building = backend.find("buildings", "building_id", order.optString("building_id"));
        account.put("suites", building.optString("building_name") + " " + suite.optString("suites_number"));
        JSONObject keeper = backend.find("keepers", "keeper_id", order.optString("keeper_id"));
        account.put("keeper", keeper == null ? "" : keeper.optString("name"));
        account.put("keeper_mobile", keeper == null ? "" : keeper.optString("mobile"));
        return account.put("maintenance_images", images(order.optJSONArray("maintenance_images")));
    }

    /** A list of image URLs as the screens cut it up: the text of a JSON array, "" when there is none. */
    private static String images(JSONArray urls) {
        return urls == null || urls.length() == 0 ? "" : urls.toString();
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JSONObject success() throws Exception {
        return new JSONObject().put("status", "success").put("msg", "");
    }

    static String error(String msg) throws Exception {
        return new JSONObject().put("status", "error").put("msg", msg).toString();
    }
}
