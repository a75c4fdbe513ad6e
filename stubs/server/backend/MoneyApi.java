/*
 * Back-end replacement: profile data, provinces and cities, banks, bank cards, withdrawals, bills, team and red packets.
 * Money figures live on the user rows (data.json "money" is merged into them); bills are rows of table "bill" with
 * billType 1-3 order earnings, 4 red packet, 5 withdrawal, and billDoType 1 in / 2 out (out amounts are negative).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MoneyApi {
    static void register(BackEnd b) {
        Store s = b.store;
        for (JSONObject u : s.ref("teamUsers")) s.insert("user", "userId", u);
        for (JSONObject m : s.ref("money")) {
            JSONObject u = s.first("user", "userId", m.getString("userId"));
            if (u != null) u.putAll(m);
        }
        for (JSONObject bill : s.ref("bills")) {
            bill.put("createdAt", BackEnd.time(BackEnd.TIME, new Date(System.currentTimeMillis() - bill.getIntValue("daysAgo") * 86400000L)));
            s.insert("bill", "billId", bill);
        }
        b.route("/web/common/getProvinces.xhtml", req -> BackEnd.page(s.ref("provinces"), req));
        b.route("/web/common/getCitys.xhtml", req -> BackEnd.page(s.ref("cities"), req));
        b.route("/web/common/getBacks.xhtml", req -> BackEnd.page(where(s.ref("banks"), "backStatus", req.get("backStatus")), req));

        b.route("/web/user/saveOrUpdateUserBackCard.xhtml", req -> saveCard(s, req));
        b.route("/web/user/queryUserBackCardList.xhtml", req -> BackEnd.page(where(where(s.table("card"),
                "userId", req.get("userId")), "backCardStatus", req.get("backCardStatus")), req));
        b.route("/web/userEarn/queryUserNowAdvanceMoney1.xhtml", req -> {
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (u == null) return BackEnd.fail(1, "用户不存在");
            JSONObject r = new JSONObject(true);
            r.put("advanceNowMoney", u.getDoubleValue("nowUserTotalMoney"));
            r.put("minLimitMoney", u.getDoubleValue("minLimitMoney"));
            r.put("maxLimitMoney", u.getDoubleValue("maxLimitMoney"));
            return BackEnd.ok(r);
        });
        b.route("/web/userEarn/applyForAdvanceMoney.xhtml", req -> withdraw(s, req));
        b.route("/web/userEarn/queryUserBillPageList.xhtml", req -> BackEnd.page(sorted(s.find("bill", BackEnd.filter(req)),
                Comparator.comparing((JSONObject r) -> r.getString("createdAt"))), req));
        b.route("/web/userEarn/queryUserBillDetail.xhtml", req -> {
            JSONObject bill = s.first("bill", "billId", req.get("billId"));
            return bill == null ? BackEnd.fail(1, "账单不存在") : BackEnd.ok(bill);
        });
        b.route("/web/user/queryForPageList.xhtml", req -> BackEnd.page(sorted(s.find("user", BackEnd.filter(req)),
                Comparator.comparingDouble((JSONObject r) -> r.getDoubleValue(req.get("sidx", "nowMonthOrderSellEarn")))), req));
        b.route("/web/user/queryUserTeamInfo.xhtml", req -> {
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (u == null) return BackEnd.fail(1, "用户不存在");
            JSONObject p = s.first("user", "userId", u.getString("parentUserId")), r = new JSONObject(true);
            for (String k : new String[]{"userId", "userName", "realName", "phone", "userSex", "headerImg"}) {
                if (p != null) r.put("parent" + Character.toUpperCase(k.charAt(0)) + k.substring(1), p.get(k));
            }
            r.put("ratioMaps", ratios(s, u.getString("userId")));
            return BackEnd.ok(r);
        });
        b.route("/web/user/queryUserTeamSellTj.xhtml", req -> {
            JSONObject r = new JSONObject(true);
            r.put("tjTime", "统计时间 " + BackEnd.now("yyyy-MM-dd HH:mm"));
            double day = 0, month = 0;
            for (JSONObject m : s.find("user", u -> req.get("userId", "-").equals(u.getString("parentUserId")))) {
                day += m.getDoubleValue("dayOrderTotalSellEarn");
                month += m.getDoubleValue("nowMonthOrderSellEarn");
            }
            r.put("nowDayTeamSellTj", day);
            r.put("nowMonthTeamSellTj", month);
            return BackEnd.ok(r);
        });
        b.route("/web/user/updateUserRemarkName.xhtml", req -> {
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (u == null) return BackEnd.fail(1, "用户不存在");
            u.put("remarkName", req.get("remarkName"));
            return BackEnd.ok("");
        });
        b.route("/web/user/queryForWechatUserPageList.xhtml", req -> BackEnd.page(where(s.ref("wechatUsers"), "userId", req.get("userId")), req));
        b.route("/web/specialty/querySpecialtyUserInfo.xhtml", req -> {
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (u == null) return BackEnd.fail(1, "用户不存在");
            JSONObject st = new JSONObject(true), r = new JSONObject(true);
            for (String k : new String[]{"nowUserTotalMoney", "userTotalMoney", "nowMonthOrderSellEarn", "nowMonthOrderSuccessNums"}) {
                st.put(k, u.getDoubleValue(k));
            }
            st.put("teamInviteNums", s.find("user", m -> u.getString("userId").equals(m.getString("parentUserId"))).size());
            r.put("statistics", st);
            r.put("ratioMaps", ratios(s, u.getString("userId")));
            return BackEnd.ok(r);
        });
        b.route("/web/specialty/setSpecialtyUserProductRatio.xhtml", req -> {
            JSONObject p = where(s.ref("teamProducts"), "productId", req.get("productId")).stream().findFirst().orElse(null);
            if (p == null || s.first("user", "userId", req.get("userId")) == null) return BackEnd.fail(1, "参数错误");
            double ratio = Double.parseDouble(req.get("productRatio", "-1"));
            if (ratio < p.getDoubleValue("productMinRatio") || ratio > p.getDoubleValue("productMaxRatio")) {
                return BackEnd.fail(1, "比例超出调整范围");
            }
            s.table("ratio").removeIf(r -> r.getString("userId").equals(req.get("userId")) && r.getString("productId").equals(req.get("productId")));
            JSONObject r = new JSONObject(true);
            r.put("userId", req.get("userId"));
            r.put("productId", req.get("productId"));
            r.put("productRatio", ratio);
            s.table("ratio").add(r);
            return BackEnd.ok("");
        });

        b.route("/web/redPack/queryRedPackList.xhtml", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : s.ref("redPacks")) {
                p = new JSONObject(new LinkedHashMap<>(p));
                p.put("redPackUserStatus", claimed(s, p.getString("redPackId"), req.get("userId")) ? 1 : 0);
                rows.add(p);
            }
            return BackEnd.page(rows, req);
        });
        b.route("/web/redPack/getRedPack.xhtml", req -> {
            JSONObject p = where(s.ref("redPacks"), "redPackId", req.get("redPackId")).stream().findFirst().orElse(null);
            JSONObject u = s.first("user", "userId", req.get("userId"));
            if (p == null || u == null) return BackEnd.fail(1, "红包不存在");
            if (claimed(s, p.getString("redPackId"), u.getString("userId"))) return BackEnd.ok("0");
            JSONObject c = new JSONObject(true);
            c.put("redPackId", p.getString("redPackId"));
            c.put("userId", u.getString("userId"));
            s.table("redPackUser").add(c);
            double value = p.getDoubleValue("redPackValue");
            addMoney(u, value);
            bill(s, u, 4, value, "领取" + p.getString("redPackTitle"));
            return BackEnd.ok(String.valueOf(value));
        });
    }

    /** Fills liveProvince and liveCity from the ids an update sets, so the names stay in step. */
    static void areaNames(Store s, JSONObject u) {
        for (JSONObject p : where(s.ref("provinces"), "provinceId", u.getString("liveProvinceId"))) u.put("liveProvince", p.get("provinceName"));
        for (JSONObject c : where(s.ref("cities"), "cityId", u.getString("liveCityId"))) u.put("liveCity", c.get("cityShortName"));
    }

    static Object saveCard(Store s, BackEnd.Req req) {
        JSONObject card = s.first("card", "backCardId", req.get("backCardId"));
        if (card != null) {
            card.put("backCardStatus", req.getInt("backCardStatus", 1));
            return BackEnd.ok("");
        }
        JSONObject u = s.first("user", "userId", req.get("userId"));
        JSONObject bank = where(s.ref("banks"), "backId", req.get("backId")).stream().findFirst().orElse(null);
        String no = req.get("backCardNo", "");
        if (u == null || u.getIntValue("cardVerifiy") != 3) return BackEnd.fail(1, "请先完成实名认证");
        if (bank == null || !no.matches("\\d{16,}")) return BackEnd.fail(1, "请输入正确格式的银行卡号!");
        card = new JSONObject(true);
        card.put("userId", u.getString("userId"));
        card.put("backId", bank.getString("backId"));
        card.put("backName", bank.getString("backName"));
        card.put("backShortName", bank.getString("backShortName"));
        card.put("backLogo", bank.getString("backLogo"));
        card.put("backCardNo", no);
        card.put("backCardTailNo", no.substring(no.length() - 4));
        card.put("backCardStatus", 1);
        return BackEnd.ok(s.insert("card", "backCardId", card));
    }

    /** A withdrawal between the minimum and min(available, maximum) to one of the user's cards: a bill, less money. */
    static Object withdraw(Store s, BackEnd.Req req) {
        JSONObject u = s.first("user", "userId", req.get("userId"));
        JSONObject card = s.first("card", "backCardId", req.get("backCardId"));
        if (u == null || card == null || card.getIntValue("backCardStatus") != 1 || !card.getString("userId").equals(u.getString("userId"))) {
            return BackEnd.fail(1, "请选择一张银行卡！");
        }
        double money = Double.parseDouble(req.get("money", "0"));
        double max = Math.min(u.getDoubleValue("nowUserTotalMoney"), u.getDoubleValue("maxLimitMoney"));
        if (money < u.getDoubleValue("minLimitMoney") || money > max) return BackEnd.fail(1, "提现金额超出范围");
        u.put("nowUserTotalMoney", u.getDoubleValue("nowUserTotalMoney") - money);
        bill(s, u, 5, -money, "提现到" + card.getString("backShortName") + "(尾号" + card.getString("backCardTailNo") + ")").put("auditStatus", "审核中");
        JSONObject r = new JSONObject(true);
        r.put("msg", "您的申请已经提交成功,请耐心等待!");
        return BackEnd.ok(r);
    }

    /** Adds a bill of the user: type (billType), signed money (negative is money out) and memo; returns it. */
    static JSONObject bill(Store s, JSONObject u, int type, double money, String memo) {
        JSONObject bill = new JSONObject(true);
        bill.put("userId", u.getString("userId"));
        bill.put("billType", type);
        bill.put("billDoType", money < 0 ? 2 : 1);
        bill.put("billMoney", money);
        bill.put("memo", memo);
        bill.put("createdAt", BackEnd.now(BackEnd.TIME));
        return s.insert("bill", "billId", bill);
    }

    static void addMoney(JSONObject u, double value) {
        u.put("nowUserTotalMoney", u.getDoubleValue("nowUserTotalMoney") + value);
        u.put("userTotalMoney", u.getDoubleValue("userTotalMoney") + value);
    }

    static boolean claimed(Store s, String packId, String userId) {
        return !s.find("redPackUser", c -> c.getString("redPackId").equals(packId) && c.getString("userId").equals(userId)).isEmpty();
    }

    /** The products with their bounds and the user's ratio (the product's default until one is set). */
    static List<JSONObject> ratios(Store s, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ref : s.ref("teamProducts")) {
            JSONObject p = new JSONObject(new LinkedHashMap<>(ref));
            for (JSONObject r : s.find("ratio", x -> x.getString("userId").equals(userId) && x.getString("productId").equals(p.getString("productId")))) {
                p.put("productRatio", r.get("productRatio"));
            }
            out.add(p);
        }
        return out;
    }

    static List<JSONObject> where(List<JSONObject> rows, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) if (value == null || value.equals(r.getString(key))) out.add(r);
        return out;
    }

    /** Newest or largest first. */
    static List<JSONObject> sorted(List<JSONObject> rows, Comparator<JSONObject> by) {
        rows.sort(by.reversed());
        return rows;
    }
}
