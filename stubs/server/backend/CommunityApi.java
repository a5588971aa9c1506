package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Backend stand-in: the owner API on :11255 (communities, their buildings, units and rooms, owners, room binding
 * and visit requests, the gate's approval) and the visitor list of the jh API. Replies are plain JSON:
 * "status" "0" with "data" (mainapi) or "content" (jh), any other status with "message".
 */
final class CommunityApi {

    /** Fields of a visit request that the approval lists read. */
    static final String[] VISITOR = {"id", "name", "phone", "guid", "photo2", "approve"};

    static void register(final Backend backend) {
        backend.on("/api/mainapi/GetCommunityList", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                int index = number(request.get("PageIndex"), 1);
                int size = number(request.get("PageSize"), 10);
                if (index < 1 || size < 1) {
                    return failure("分页参数有误");
                }
                JSONArray all = backend.data.getJSONArray("communities");
                JSONArray page = new JSONArray();
                int skip = (index - 1) * size;
                for (int i = 0; i < all.length() && page.length() < size; i++) {
                    JSONObject community = all.getJSONObject(i);
                    if (community.optString("NAME").contains(request.get("CommunityName")) && skip-- <= 0) {
                        page.put(community);
                    }
                }
                return success(page);
            }
        });
        backend.on("/api/mainapi/GetBuildings", children(backend, "communities", "community_buildings", "CommunityID", "屋苑不存在"));
        backend.on("/api/mainapi/GetUnit", children(backend, "community_buildings", "units", "BuildingID", "楼栋不存在"));
        backend.on("/api/mainapi/GetRoomInfo", children(backend, "units", "rooms", "UnitID", "单元不存在"));
        backend.on("/api/mainapi/GetOwner", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject owner = owner(backend, request.get("CommunityID"), request.get("Phone"));
                if (owner == null) {
                    return failure("未找到该业主");
                }
                JSONObject room = backend.find("rooms", "ID", owner.optString("RoomID"));
                JSONObject unit = backend.find("units", "ID", room.optString("UnitID"));
                JSONObject building = backend.find("community_buildings", "ID", unit.optString("BuildingID"));
                JSONObject community = backend.find("communities", "ID", owner.optString("CommunityID"));
                JSONObject data = new JSONObject(owner, new String[] {"Name", "Phone", "Photo2"})
                        .put("CommunityName", community.optString("NAME")).put("BuildingName", building.optString("NAME"))
                        .put("UnitName", unit.optString("NAME")).put("RoomName", room.optString("NAME"));
                return new JSONObject().put("status", "0").put("message", "").put("data", data).toString();
            }
        });
        backend.on("/api/mainapi/BindRoom", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject room = backend.find("rooms", "ID", request.get("RoomID"));
                JSONObject unit = room == null ? null : backend.find("units", "ID", room.optString("UnitID"));
                JSONObject building = unit == null ? null : backend.find("community_buildings", "ID", unit.optString("BuildingID"));
                if (building == null || !unit.optString("ID").equals(request.get("UnitID"))
                        || !building.optString("ID").equals(request.get("BuildingID"))
                        || !building.optString("CommunityID").equals(request.get("CommunityID"))) {
                    return failure("房间信息有误");
                }
                if (request.get("Name").isEmpty() || request.get("Phone").isEmpty()) {
                    return failure("姓名和电话不能为空");
                }
                JSONArray binds = backend.list("room_binds", "RoomID", request.get("RoomID"));
                for (int i = 0; i < binds.length(); i++) {
                    if (binds.getJSONObject(i).optString("Phone").equals(request.get("Phone"))) {
                        return failure("已提交过绑定申请");
                    }
                }
                JSONObject bind = new JSONObject();
                for (String field : new String[] {"CommunityID", "BuildingID", "UnitID", "RoomID", "Name", "Phone"}) {
                    bind.put(field, request.get(field));
                }
                backend.data.getJSONArray("room_binds").put(bind.put("State", "0"));
                return success(new JSONArray());
            }
        });
        backend.on("/api/mainapi/Visit", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject owner = owner(backend, request.get("CommunityID"), request.get("OwnerPhone"));
                if (owner == null) {
                    return failure("业主不存在");
                }
                if (request.get("Name").isEmpty() || request.get("Phone").isEmpty() || request.get("Reason").isEmpty()) {
                    return failure("来访信息不完整");
                }
                JSONArray visitors = backend.data.getJSONArray("visitors");
                visitors.put(new JSONObject().put("id", String.valueOf(visitors.length() + 1))
                        .put("guid", UUID.randomUUID().toString()).put("CommunityID", owner.optString("CommunityID"))
                        .put("owner_tel", owner.optString("Phone")).put("name", request.get("Name"))
                        .put("phone", request.get("Phone")).put("reason", request.get("Reason"))
                        .put("photo2", "").put("gate", "").put("approve", ""));
                return success(new JSONArray());
            }
        });
        // the gate's decision on a visit request: State 1 lets the visitor in, -1 refuses
        backend.on("/api/mainapi/ApproveUser", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                String state = request.get("State");
                JSONObject visitor = backend.find("visitors", "guid", request.get("GUID"));
                String refused = decision(visitor, "gate", state);
                if (refused != null) {
                    return failure(refused);
                }
                visitor.put("gate", state);
                return new JSONObject().put("status", "0").put("message", "1".equals(state) ? "已同意来访" : "已拒绝来访").toString();
            }
        });
        // the owner's record of the decision: the request leaves vistory_list for approve_list
        backend.on("/api/jh/approve", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject visitor = backend.find("visitors", "guid", request.get("guid"));
                String refused = decision(visitor, "approve", request.get("state"));
                if (refused != null) {
                    return failure(refused);
                }
                visitor.put("approve", request.get("state"));
                return new JSONObject().put("status", "0").put("message", "审批成功").toString();
            }
        });
        backend.on("/api/jh/vistory_list", visitors(backend, false));
        backend.on("/api/jh/approve_list", visitors(backend, true));
    }

    /** Lists the entries of one array that belong to the entry of the parent array named by the form's ID. */
    private static Backend.Endpoint children(final Backend backend, final String parents, final String array,
                                             final String field, final String unknown) {
        return new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                if (backend.find(parents, "ID", request.get("ID")) == null) {
                    return failure(unknown);
                }
                JSONArray items = backend.list(array, field, request.get("ID"));
                JSONArray data = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    data.put(new JSONObject(items.getJSONObject(i), new String[] {"ID", "NAME"}));
                }
                return success(data);
            }
        };
    }

    /** The visit requests to the owner with this phone, pending or decided. */
    private static Backend.Endpoint visitors(final Backend backend, final boolean decided) {
        return new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONArray own = backend.list("visitors", "owner_tel", request.get("owner_tel"));
                JSONArray content = new JSONArray();
                for (int i = 0; i < own.length(); i++) {
                    JSONObject visitor = own.getJSONObject(i);
                    if (visitor.optString("approve").isEmpty() != decided) {
                        content.put(new JSONObject(visitor, VISITOR));
                    }
                }
                return new JSONObject().put("status", "0").put("content", content).toString();
            }
        };
    }

    /** The owner with this phone, in this community when one is given. */
    private static JSONObject owner(Backend backend, String community, String phone) {
        JSONObject owner = backend.find("owners", "Phone", phone);
        return owner != null && (community.isEmpty() || community.equals(owner.optString("CommunityID"))) ? owner : null;
    }

    /** Why a decision cannot be recorded in this field, or null. */
    private static String decision(JSONObject visitor, String field, String state) {
        if (visitor == null) {
            return "申请不存在";
        }
        if (!"1".equals(state) && !"-1".equals(state)) {
            return "审批状态有误";
        }
        return visitor.optString(field).isEmpty() ? null : "该申请已审批";
    }

    private static int number(String text, int absent) {
        try {
            return text.isEmpty() ? absent : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String success(JSONArray data) throws Exception {
        return new JSONObject().put("status", "0").put("message", "").put("data", data).toString();
    }

    private static String failure(String message) throws Exception {
        return new JSONObject().put("status", "1").put("message", message).toString();
    }
}
