/*
 * Back-end replacement: sign-in and the broker's own record (the /news/view/ pages are in NewsApi). Sign-in stands
 * in for the SMS check: any 6-digit code is accepted.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class UserApi {
    static void register(BackEnd b) {
        Store s = b.store;
        for (JSONObject u : s.ref("users")) s.insert("user", "userId", u);
        b.route("/api/user/login", req -> login(s, req));
        b.route("/api/broker/save", req -> {
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (u == null) return BackEnd.fail(504, "登录信息已过期");
            JSONObject other = s.first("user", "phone", req.get("phone"));
            if (other != null && other != u) return BackEnd.fail(1, "该手机号已被使用");
            req.putAllInto(u, "userId");
            MoneyApi.areaNames(s, u);
            if (req.get("cardNumber") != null) u.put("cardVerifiy", 1);
            return BackEnd.ok(u);
        });
        b.route("/web/user/queryUserInfo.xhtml", req -> req.user == null ? BackEnd.fail(504, "登录信息已过期") : BackEnd.ok(req.user));
    }

    /**
     * Logs in by phone and code; an unknown phone is registered under its inviter when a user name comes with it, else
     * answered 505. WeChat's user info (openid, nickname, ...) logs in the user bound to that openid, else 505.
     */
    static Object login(Store s, BackEnd.Req req) {
        if (req.params.containsKey("openid")) {
            if (req.get("openid").isEmpty()) return BackEnd.fail(1, "微信授权失败");
            JSONObject u = s.first("user", "openid", req.get("openid"));
            if (u == null) return BackEnd.fail(505, "请绑定手机");
            u.put("clientKey", UUID.randomUUID().toString());
            return BackEnd.ok(u);
        }
        String phone = req.get("phone"), code = req.get("smsCode", "");
        if (phone == null || !phone.matches("1\\d{10}")) return BackEnd.fail(1, "手机号码错误");
        if (!code.matches("\\d{6}")) return BackEnd.fail(1, "验证码错误");
        JSONObject u = s.first("user", "phone", phone);
        if (u == null) {
            if (req.get("userName", "").isEmpty()) return BackEnd.fail(505, "新用户，请填写邀请人");
            JSONObject parent = s.first("user", "phone", req.get("parentPhone"));
            if (parent == null) return BackEnd.fail(1, "邀请人不存在");
            u = new JSONObject(true);
            u.put("phone", phone);
            u.put("userName", req.get("userName"));
            u.put("parentPhone", req.get("parentPhone"));
            u.put("parentId", parent.getString("userId"));
            u.put("userType", req.getInt("userType", 1));
            u.put("isRegister", 1);
            u.put("cardVerifiy", 4);
            s.insert("user", "userId", u);
        }
        u.put("clientKey", UUID.randomUUID().toString());
        return BackEnd.ok(u);
    }
}
