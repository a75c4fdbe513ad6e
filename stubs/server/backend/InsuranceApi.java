/*
 * Back-end replacement: cars, insurance orders, quotes, insurers and sales statistics. Cars live in table "car"
 * (keyed "carId", which is also the app's customerCarId), orders in table "order". The quote page stands in for
 * the insurers' quoting: opening it makes an order with one offer per insurer of data.json's "insurance", priced
 * as the app's discount screen prices them. Sales are the orders of status 8 (paid); earnings are the bills.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class InsuranceApi {
    static void register(BackEnd b) {
        Store s = b.store;
        b.route("/web/customer/queryForCustomerCarPageList.xhtml", req -> BackEnd.page(CustomerApi.cars(s, BackEnd.filter(req)), req));
        b.route("/web/customer/saveOrUpdateCustomerCar.xhtml", req -> {
            JSONObject car = s.first("car", "carId", req.get("customerCarId"));
            if (car == null) {
                car = s.insert("car", "carId", new JSONObject(true));
                car.put("customerCarId", car.getString("carId"));
            }
            req.putAllInto(car, "customerCarId");
            return BackEnd.ok(car.getString("carId"));
        });
        b.route("/web/insurance/queryForProductList.xhtml", req -> BackEnd.page(s.ref("insurance"), req));
        b.route("/web/insurance/queryForInsurancePageList.xhtml", req -> {
            List<JSONObject> rows = s.find("order", BackEnd.filter(req).and(o -> o.getString("insuranceType").equals(req.get("insuranceType", "1"))));
            Comparator<JSONObject> by = Comparator.comparing(o -> String.valueOf(o.get(req.get("sidx", "updatedAt"))));
            rows.sort("desc".equals(req.get("sord")) ? by.reversed() : by);
            return BackEnd.page(rows, req);
        });
        b.route("/web/insurance/deleteInsuranceOrder.xhtml", req -> {
            JSONObject o = order(s, req);
            if (o == null) return BackEnd.fail(1, "订单不存在");
            synchronized (s) {
                s.table("order").remove(o);
            }
            return BackEnd.ok("删除成功");
        });
        b.route("/web/insurance/queryForInsuranceOffersList.xhtml", req -> {
            JSONObject o = s.first("order", "insuranceOrderUuid", req.get("orderId"));
            return o == null ? BackEnd.fail(1, "订单不存在") : BackEnd.ok(o);
        });
        b.route("/web/insurance/saveOrUpdateInsuranceRatio.xhtml", req -> {
            JSONObject o = order(s, req), offer = o == null ? null : offer(o, req.get("planOfferId"));
            if (offer == null) return BackEnd.fail(1, "报价不存在");
            double ratio = Double.parseDouble(req.get("ratio", "-1"));
            if (ratio < offer.getDoubleValue("productMinRatio") || ratio > offer.getDoubleValue("productMaxRatio")) return BackEnd.fail(1, "优惠超出范围");
            price(offer, ratio);
            o.put("planOfferId", offer.getString("planOfferId"));
            o.put("productLogo", offer.getString("productLogo"));
            o.put("updatedAt", BackEnd.now(BackEnd.TIME));
            return BackEnd.ok("保存成功");
        });
        b.route("/web/statistics/queryStatistics.xhtml", req -> req.get("userId") == null ? BackEnd.fail(1, "缺少用户") : BackEnd.ok(statistics(s, req.get("userId"))));
        b.route("/car_insur/car_insur_plan.html", req -> quote(s, req));
        b.route("/car_insur/car_insur_detail.html", req -> {
            JSONObject o = s.first("order", "insuranceOrderUuid", req.get("orderId"));
            if (o == null) return BackEnd.Reply.html("订单详情", "<p>订单不存在</p>");
            StringBuilder h = new StringBuilder(orderHead(o));
            for (JSONObject f : offers(o)) {
                if (req.get("planOfferId", f.getString("planOfferId")).equals(f.getString("planOfferId"))) h.append(offerRow(f));
            }
            return BackEnd.Reply.html("订单详情", h + "</table>");
        });
    }

    /** The signed-in user's order named by orderId (its uuid). */
    static JSONObject order(Store s, BackEnd.Req req) {
        JSONObject o = s.first("order", "insuranceOrderUuid", req.get("orderId"));
        return o != null && o.getString("userId").equals(req.get("userId", req.userId())) ? o : null;
    }

    static List<JSONObject> offers(JSONObject o) {
        return o.getJSONArray("offersVoList").toJavaList(JSONObject.class);
    }

    static JSONObject offer(JSONObject o, String planOfferId) {
        for (Object f : o.getJSONArray("offersVoList")) {
            if (((JSONObject) f).getString("planOfferId").equals(planOfferId)) return (JSONObject) f;
        }
        return null;
    }

    /** Prices an offer at a discount ratio (%), as InsurancePriceFrag recomputes it on screen. */
    static void price(JSONObject f, double ratio) {
        double b = f.getDoubleValue("businessPrice"), max = f.getDoubleValue("productMaxRatio");
        double point = b * (max - ratio) / 100 + b * f.getDoubleValue("allotBonusRatio") * f.getDoubleValue("levelRatio") / 10000;
        double real = b * (100 - ratio) / 100 + f.getDoubleValue("jqxCcsPrice");
        point -= real - Math.floor(real);
        f.put("planUkbRatio", ratio);
        f.put("planInsuranceCompanyPrice", b + f.getDoubleValue("jqxCcsPrice"));
        f.put("planUkbPrice", Math.floor(real));
        f.put("planUserAllot", point < 1 ? 0 : point);
    }

    /** The quote page: makes the signed-in user's order for the customer's car, quoted by every insurer. */
    static Object quote(Store s, BackEnd.Req req) {
        JSONObject car = s.first("car", "carId", req.get("customerCarId")), c = s.first("customer", "customerId", req.get("customerId"));
        if (req.user == null || car == null) return BackEnd.Reply.html("车险报价", "<p>" + (car == null ? "车辆不存在" : "请先登录") + "</p>");
        JSONObject o = new JSONObject(true);
        o.put("insuranceOrderUuid", UUID.randomUUID().toString());
        o.put("userId", req.userId());
        o.put("customerId", req.get("customerId"));
        o.put("customerName", c == null ? car.getString("carOwnerName") : c.getString("customerName"));
        o.put("customerPhone", c == null ? "" : c.getString("customerPhone"));
        o.put("customerCarId", car.getString("carId"));
        o.put("carNo", car.getString("carNo"));
        o.put("insuranceType", 1);
        o.put("planTypeName", "1".equals(req.get("lastYearStatus")) ? "续保方案" : "新保方案");
        o.put("carInsurCompId1", req.get("carInsurCompId1"));
        JSONArray offers = new JSONArray();
        for (JSONObject p : s.ref("insurance")) {
            JSONObject f = (JSONObject) p.clone();
            f.put("planOfferId", s.newId());
            price(f, f.getDoubleValue("productMinRatio"));
            offers.add(f);
        }
        o.put("offersVoList", offers);
        o.put("orderOfferNums", offers.size());
        o.put("orderOfferStatus", 3);
        o.put("orderOfferStatusStr", s.data.getJSONArray("insuranceStatus").getString(3));
        o.put("createdAt", BackEnd.now(BackEnd.TIME));
        o.put("updatedAt", o.get("createdAt"));
        s.insert("order", "insuranceOrderId", o);
        o.put("insuranceOrderNo", "CX" + BackEnd.now("yyyyMMdd") + o.getString("insuranceOrderId"));
        StringBuilder h = new StringBuilder(orderHead(o));
        for (JSONObject f : offers(o)) h.append(offerRow(f));
        return BackEnd.Reply.html("车险报价", h + "</table>");
    }

    static String orderHead(JSONObject o) {
        return "<h3>订单 " + o.getString("insuranceOrderNo") + " · " + o.getString("orderOfferStatusStr") + "</h3><p>"
                + o.getString("customerName") + " " + o.getString("carNo") + " " + o.getString("planTypeName") + "</p><table>";
    }

    static String offerRow(JSONObject f) {
        return "<tr><td>" + f.getString("productName") + "</td><td>原价 " + f.get("planInsuranceCompanyPrice") + "</td><td>报价 "
                + f.get("planUkbPrice") + "</td><td>优惠 " + f.get("planUkbRatio") + "%</td><td>积分 " + f.get("planUserAllot") + "</td></tr>";
    }

    /** Sum of money over rows whose date key starts with prefix (a day or a month). */
    static double sum(List<JSONObject> rows, String money, String date, String prefix) {
        return rows.stream().filter(r -> String.valueOf(r.get(date)).startsWith(prefix)).mapToDouble(r -> r.getDoubleValue(money)).sum();
    }

    static List<JSONObject> sales(Store s, String userId) {
        return s.find("order", o -> o.getString("userId").equals(userId) && o.getIntValue("orderOfferStatus") == 8);
    }

    /** The user's bills of one direction: 1 money in (earnings), 2 money out (withdrawals). */
    static List<JSONObject> bills(Store s, String userId, int doType) {
        return s.find("bill", r -> userId.equals(r.getString("userId")) && r.getIntValue("billDoType") == doType);
    }

    /** Percent of the other users whose value is below the user's. */
    static double beat(Store s, String userId, Function<String, Double> value) {
        double mine = value.apply(userId), below = 0, others = 0;
        for (JSONObject u : s.table("user")) {
            if (u.getString("userId").equals(userId)) continue;
            others++;
            if (value.apply(u.getString("userId")) < mine) below++;
        }
        return others == 0 ? 0 : Math.round(below * 100 / others);
    }

    static JSONObject statistics(Store s, String userId) {
        String month = BackEnd.now("yyyy-MM");
        List<JSONObject> sales = sales(s, userId), earn = bills(s, userId, 1);
        JSONObject st = new JSONObject(true);
        st.put("nowMonthOrderSellEarn", sum(sales, "orderOfferPayPrice", "updatedAt", month));
        st.put("nowMonthOrderSuccessNums", sales.stream().filter(o -> o.getString("updatedAt").startsWith(month)).count());
        st.put("nowMonthSellBeatRatio", beat(s, userId, u -> sum(sales(s, u), "orderOfferPayPrice", "updatedAt", month)));
        st.put("orderTotalSellEarn", sum(sales, "orderOfferPayPrice", "updatedAt", ""));
        st.put("orderTotalSuccessNums", sales.size());
        // Bill types 1-3 are earnings from one's own orders, the others from the team's.
        st.put("monthOrderTotalSuccessEarn", sum(earn.stream().filter(r -> r.getIntValue("billType") <= 3).collect(Collectors.toList()), "billMoney", "createdAt", month));
        st.put("monthOrderTotalTcEarn", sum(earn.stream().filter(r -> r.getIntValue("billType") > 3).collect(Collectors.toList()), "billMoney", "createdAt", month));
        st.put("nowMonthEarnBeatRatio", beat(s, userId, u -> sum(bills(s, u, 1), "billMoney", "createdAt", month)));
        // The money totals are kept on the user's row (withdrawals and red packets change them, MoneyApi).
        JSONObject user = s.first("user", "userId", userId);
        st.put("userTotalMoney", user == null ? 0 : user.getDoubleValue("userTotalMoney"));
        st.put("nowUserTotalMoney", user == null ? 0 : user.getDoubleValue("nowUserTotalMoney"));
        JSONObject chart = new JSONObject(true);
        chart.put("statistics", st);
        List<JSONObject> days = new ArrayList<>(), months = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -29);
        for (int i = 0; i < 30; i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
            JSONObject d = new JSONObject(true);
            d.put("dayStr", String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            d.put("dayOrderTotalSellEarn", sum(sales, "orderOfferPayPrice", "updatedAt", BackEnd.time("yyyy-MM-dd", cal.getTime())));
            days.add(d);
        }
        cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -5);
        for (int i = 0; i < 6; i++, cal.add(Calendar.MONTH, 1)) {
            String m = BackEnd.time("yyyy-MM", cal.getTime());
            JSONObject d = new JSONObject(true);
            d.put("monthStr", String.valueOf(cal.get(Calendar.MONTH) + 1));
            d.put("monthOrderTotalSellEarn", sum(sales, "orderOfferPayPrice", "updatedAt", m));
            d.put("monthOrderTotalSuccessNums", sales.stream().filter(o -> o.getString("updatedAt").startsWith(m)).count());
            d.put("monthOrderTotalSuccessEarn", sum(earn, "billMoney", "createdAt", m));
            months.add(d);
        }
        chart.put("curveSell30Day", days);
        chart.put("curveSell6Month", months);
        chart.put("curveEarn6Month", months);
        return chart;
    }
}
