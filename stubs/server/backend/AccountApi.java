package backend;

import org.json.JSONObject;

/** Backend stand-in: sign-in and the account of a tenant. */
final class AccountApi {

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
    }
}
