/*
 * Back-end replacement: news, strategy, notices, shares and QR pages (the home tab and its pages).
 * News rows (data.json "news", copied to the "news" table) carry a numeric-text category: the strategy tabs'
 * ("newsStrategy") or the message categories' ("newsMsgCategories"); a row with a userId is that user's notice.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;

public class NewsApi {
    static void register(BackEnd b) {
        Store s = b.store;
        for (JSONObject n : s.ref("news")) s.insert("news", "id", n);
        b.route("/api/news/index", req -> BackEnd.ok(site(b, s.data.getJSONObject("newsIndex"))));
        b.route("/api/news/strategy", req -> site(b, BackEnd.page(s.ref("newsStrategy"), req)));
        b.route("/api/news/category/news", req -> site(b, BackEnd.page(news(s, req, req.get("category")), req)));
        b.route("/api/news/announcement", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : s.ref("newsMsgCategories")) {
                rows.add(c = new JSONObject(new LinkedHashMap<>(c)));
                List<JSONObject> items = news(s, req, c.getString("category"));
                if (items.isEmpty()) continue;
                c.put("lastNewsTitle", items.get(0).getString("title"));
                c.put("lastNewsDt", items.get(0).getLongValue("createdAt"));
            }
            return site(b, BackEnd.page(rows, req));
        });
        b.route("/web/user/updateUserQrcodeAddr.xhtml", req -> {
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (u == null) return BackEnd.fail(504, "登录信息已过期");
            if (u.getString("qrcodeAddr") == null) u.put("qrcodeAddr", b.url() + "/qrcode?u=" + u.getString("userId"));
            JSONObject r = new JSONObject();
            r.put("qrcodeAddr", u.getString("qrcodeAddr"));
            return BackEnd.ok(r);
        });
        b.route("/web/insurance/initOrderShare.xhtml", req -> {
            String orderId = req.get("orderId", "");
            JSONObject order = s.first("order", "insuranceOrderUuid", orderId);
            JSONObject r = new JSONObject(true);
            r.put("url", b.url() + "/car_insur/car_insur_detail.html?insuranceType=" + req.get("insuranceType", "")
                    + "&orderId=" + orderId + "&planOfferId=" + req.get("planOfferId", ""));
            r.put("title", "您的车险报价方案");
            r.put("content", "点击查看为您定制的车险报价。");
            r.put("imgUrl", b.url() + "/img/share_icon.png");
            r.put("phone", order == null ? "" : order.getString("customerPhone"));
            return BackEnd.ok(r);
        });
        b.routePrefix("/news/view/", req -> {
            String id = req.path.substring("/news/view/".length());
            JSONObject n = s.first("news", "id", id);
            return n == null ? BackEnd.Reply.html("页面 " + id, "<h3>页面 " + id + "</h3>")
                    : BackEnd.Reply.html(n.getString("title"), "<h3>" + n.getString("title") + "</h3><p>" + n.getString("content")
                    + "</p><p><a href=\"javascript:appClient.shareUrl()\">分享</a> <a href=\"javascript:appClient.close()\">关闭</a></p>");
        });
        b.routePrefix("/news/customer/service/", req -> {
            String id = req.path.substring("/news/customer/service/".length());
            JSONObject c = null;
            for (JSONObject x : s.ref("newsServices")) if (x.getString("id").equals(id)) c = x;
            return c == null ? null : BackEnd.Reply.html(c.getString("title"), "<p>" + c.getString("content")
                    + "</p><p><a href=\"tel:" + c.getString("phone") + "\">" + c.getString("phone") + "</a></p>");
        });
        b.route("/qrcode", req -> {
            JSONObject u = s.first("user", "userId", req.get("u"));
            return BackEnd.Reply.html("加入团队", "<h3>" + (u == null ? "" : u.getString("userName") + " ")
                    + "邀请你成为自由经纪人</h3><p>下载 app，注册时填写邀请人手机号 " + (u == null ? "" : u.getString("phone")) + "</p>");
        });
        b.routePrefix("/img/", req -> {
            BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(req.path.hashCode() & 0x7f7f7f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new BackEnd.Reply("image/png", out.toByteArray());
        });
    }

    /** The reply with "{site}" in its texts (data.json's picture addresses) made this server's address. */
    static Object site(BackEnd b, Object reply) {
        return JSON.parse(JSON.toJSONString(reply).replace("{site}", b.url()));
    }

    /** The category's news, newest first: the rows meant for all and those of the asking user. */
    static List<JSONObject> news(Store s, BackEnd.Req req, String category) {
        String userId = req.get("userId", req.userId());
        List<JSONObject> rows = s.find("news", n -> n.getString("category") != null && n.getString("category").equals(category)
                && (n.getString("userId") == null || n.getString("userId").equals(userId)));
        rows.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("createdAt")).reversed());
        return rows;
    }
}
