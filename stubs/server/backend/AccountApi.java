package backend;

import org.json.JSONObject;

/** Backend stand-in: sign-in and the account of a tenant. */
final class AccountApi {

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
    }
}
