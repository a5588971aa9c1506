package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Random;

/** Backend stand-in: sign-in and the account of a tenant (register, reset and change the password, profile). */
final class AccountApi {

    private static final Random RANDOM = new Random();

    /** Fields of a user that the profile reads; the password and token stay in the backend. */
    static final String[] PROFILE = {"sex", "username", "createtime", "lasttime", "wechat_openid", "wechat_nickname",
            "wechat_sex", "wechat_city", "wechat_cn", "wechat_province", "wechat_head_url", "wechat_unionid",
            "QQ_openid", "QQ_nickname", "QQ_sex", "QQ_head_url", "name", "E-mail", "paperwork", "paperwork_page_1",
            "paperwork_page_2", "address", "remark", "info_head_url", "info_thumb_url", "weixin_building",
            "qq_building", "username_building", "complete"};

    static void register(final Backend backend) {
        backend.on("/api/AppEncryption/login_check", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.find("users", "username", request.get("username"));
                if (user == null || !user.optString("password").equals(request.get("password"))) {
                    return new JSONObject().put("status", "error").put("msg", "账号或密码错误").toString();
                }
                JSONObject content = new JSONObject().put("binding", user.optString("binding"))
                        .put("user_id", user.optString("user_id")).put("token", user.optString("token"));
                return new JSONObject().put("status", "success").put("content", content.toString())
                        .put("msg", "登录成功").toString();
            }
        });
        // the profile reads it encrypted only (PersonMageActivity)
        backend.on("/tenant.php/home/Tenant/info", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return Backend.encrypt(new JSONObject().put("status", "error").put("resulf", "请重新登录").toString());
                }
                return Backend.encrypt(new JSONObject().put("status", "success")
                        .put("resulf", new JSONObject(user, PROFILE)).toString());
            }
        });
        // 注册：先发验证码，再带验证码建用户（回复明文，调用方两种都收）
        backend.on("/tenant.php/home/index/register_sms", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                String phone = request.get("username");
                if (backend.find("users", "username", phone) != null) {
                    return reply("error", "该手机号已注册");
                }
                sendCode(backend, "register", phone);
                return reply("success", "验证码已发送");
            }
        });
        backend.on("/tenant.php/home/index/register_check", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                String phone = request.get("username");
                if (backend.find("users", "username", phone) != null) {
                    return reply("error", "该手机号已注册");
                }
                if (!useCode(backend, "register", phone, request.get("code"))) {
                    return reply("error", "验证码错误");
                }
                JSONArray users = backend.data.getJSONArray("users");
                int id = 0;
                for (int i = 0; i < users.length(); i++) {
                    id = Math.max(id, users.getJSONObject(i).optInt("user_id"));
                }
                JSONObject user = new JSONObject();
                for (String field : PROFILE) {
                    user.put(field, "");
                }
                String now = String.valueOf(System.currentTimeMillis() / 1000);
                user.put("user_id", String.valueOf(id + 1)).put("username", phone)
                        .put("password", request.get("password")).put("token", "tk" + Long.toHexString(RANDOM.nextLong()))
                        .put("binding", "0").put("complete", "0").put("username_building", "1")
                        .put("weixin_building", "0").put("qq_building", "0").put("createtime", now).put("lasttime", now);
                users.put(user);
                return reply("success", new JSONObject().put("binding", "0").put("user_id", user.getString("user_id")).toString());
            }
        });
        // 忘记密码：验证码发给已注册的手机，凭验证码重设（ForgetNextActivity只收明文）
        backend.on("/tenant.php/home/index/forget_send_sms", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                String phone = request.get("username");
                if (backend.find("users", "username", phone) == null) {
                    return reply("error", "该手机号未注册");
                }
                sendCode(backend, "forget", phone);
                return reply("success", "验证码已发送");
            }
        });
        backend.on("/tenant.php/home/index/reset_password", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.find("users", "username", request.get("username"));
                if (user == null) {
                    return reply("error", "该手机号未注册");
                }
                if (!useCode(backend, "forget", user.getString("username"), request.get("code"))) {
                    return reply("error", "验证码错误");
                }
                user.put("password", request.get("password"));
                return reply("success", "密码重置成功");
            }
        });
        // 以下几个调用方只解密
        backend.on("/tenant.php/home/index/edit_password", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return Backend.encrypt(reply("error", "请重新登录"));
                }
                if (!user.optString("password").equals(request.get("or_password"))) {
                    return Backend.encrypt(reply("error", "原密码错误"));
                }
                user.put("password", request.get("password"));
                return Backend.encrypt(reply("success", "修改密码成功"));
            }
        });
        // 性别随时可改；姓名（complete 位 1）和身份证号（位 2）各只能填一次
        backend.on("/tenant.php/home/Tenant/ver_112_update_info", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                if (user == null) {
                    return Backend.encrypt(reply("error", "请重新登录"));
                }
                int complete = user.optInt("complete");
                if (request.params.containsKey("name") && (complete & 1) != 0
                        || request.params.containsKey("paperwork") && (complete & 2) != 0) {
                    return Backend.encrypt(reply("error", "已填写，不可更改"));
                }
                if (request.params.containsKey("name")) {
                    user.put("name", request.get("name"));
                    complete |= 1;
                }
                if (request.params.containsKey("paperwork")) {
                    user.put("paperwork", request.get("paperwork"));
                    complete |= 2;
                }
                if (request.params.containsKey("sex")) {
                    user.put("sex", request.get("sex"));
                }
                user.put("complete", String.valueOf(complete));
                return Backend.encrypt(reply("success", "修改成功"));
            }
        });
        // 头像：JSON 里 base64_images 为 "data:image/jpeg;base64,..."
        backend.on("/tenant.php/home/Tenant/update_images", new Backend.Endpoint() {
            @Override
            public String answer(Backend.Request request) throws Exception {
                JSONObject user = backend.user(request);
                String image = request.get("base64_images");
                byte[] bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
                if (user == null || bytes.length == 0) {
                    return Backend.encrypt(reply("error", user == null ? "请重新登录" : "图片不能为空"));
                }
                String url = backend.keepPicture(bytes);
                user.put("info_head_url", url).put("info_thumb_url", url);
                return Backend.encrypt(new JSONObject().put("status", "success")
                        .put("resulf", new JSONObject().put("info_thumb_url", url).put("info_head_url", url)).toString());
            }
        });
    }

    /** The reply of the tenant.php endpoints: status and resulf. */
    static String reply(String status, String resulf) throws Exception {
        return new JSONObject().put("status", status).put("resulf", resulf).toString();
    }

    /** "Sends" a new code of this kind to the phone: keeps it in the state (replacing an older one) and prints it. */
    static void sendCode(Backend backend, String kind, String phone) throws Exception {
        JSONArray codes = backend.data.getJSONArray("sms_codes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            JSONObject sent = codes.getJSONObject(i);
            if (sent.optString("username").equals(phone) && sent.optString("kind").equals(kind)) {
                codes.remove(i);
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(new JSONObject().put("username", phone).put("kind", kind).put("code", code));
        // Unlike a real SMS gateway, the code only goes to standard output, so whoever drives the
        // app has to read it from the backend log.
        System.out.println("[backend] SMS " + kind + " code for " + phone + ": " + code);
    }

    /** Whether the code is the one sent to the phone for this kind; a right code is used up. */
    static boolean useCode(Backend backend, String kind, String phone, String code) throws Exception {
        JSONArray codes = backend.data.getJSONArray("sms_codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject sent = codes.getJSONObject(i);
            if (sent.optString("username").equals(phone) && sent.optString("kind").equals(kind)) {
                if (!sent.optString("code").equals(code)) {
                    return false;
                }
                codes.remove(i);
                return true;
            }
        }
        return false;
    }
}
