/*
 * Back-end replacement: customers, labels and follow-up visits (/web/customer/*) and the dictionary
 * (/web/common/getDictCustom.xhtml). Tables: "customer" (customerLabelId holds the label ids; the names
 * in customerLabel are filled in on the way out), "label", "visit"; the customer detail and the car list
 * read the cars of the "car" table (rows keyed "carId", with "customerId"). Lists are filtered by
 * BackEnd.filter.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class CustomerApi {
    static final String P = "/web/customer/";

    static void register(BackEnd b) {
        Store s = b.store;
        JSONObject ref = s.data.getJSONObject("customers");
        for (JSONObject c : rows(ref, "customers")) s.insert("customer", "customerId", c);
        for (JSONObject l : rows(ref, "labels")) s.insert("label", "labelId", l);

        b.route(P + "queryForPageList.xhtml", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.find("customer", BackEnd.filter(req).and(r -> r.getIntValue("customerStatus") != -1))) list.add(out(s, c));
            return BackEnd.page(sort(list, req.get("sidx", "updatedAt"), !"asc".equals(req.get("sord"))), req);
        });
        b.route(P + "saveOrUpdateCustomer.xhtml", req -> {
            JSONObject c = s.first("customer", "customerId", req.get("customerId"));
            if (c == null) {
                if (req.get("customerName", "").isEmpty()) return BackEnd.fail(1, "请输入客户姓名！");
                c = new JSONObject(true);
                c.put("userId", req.get("userId", req.userId()));
                c.put("bindType", "1");
                c.put("bindStatus", "1");
                c.put("customerStatus", 1);
                c.put("createdAt", BackEnd.now(BackEnd.TIME));
                s.insert("customer", "customerId", c);
            }
            req.putInto(c, "customerName", "customerPhone", "isAgentCreate", "customerStatus");
            if (req.get("customerLabelId") != null) c.put("customerLabelId", JSON.parseArray(req.get("customerLabelId")));
            for (Object name : req.get("customerLabel") == null ? new JSONArray() : JSON.parseArray(req.get("customerLabel"))) {
                String id = newLabel(s, c.getString("userId"), String.valueOf(name)).getString("labelId");
                if (!ids(c).contains(id)) ids(c).add(id);
            }
            c.put("updatedAt", BackEnd.now(BackEnd.TIME));
            return BackEnd.ok(c.getString("customerId"));
        });
        b.route(P + "queryCustomerBaseInfo.xhtml", req -> {
            JSONObject c = s.first("customer", "customerId", req.get("customerId"));
            if (c == null) return BackEnd.fail(1, "客户不存在");
            JSONObject o = out(s, c);
            if (req.get("carInfo") != null) o.put("carInfo", cars(s, r -> c.getString("customerId").equals(r.getString("customerId"))));
            return BackEnd.ok(o);
        });
        b.route(P + "updateCustomerHeadImg.xhtml", req -> update(s, "customer", "customerId", req.get("customerId"), "headImg", req.get("headImg")));
        // The app sends the id of the customer to bind as "customeId".
        b.route(P + "updateCustomerBindStatus.xhtml", req -> {
            JSONObject c = s.first("customer", "customerId", req.get("customeId", req.get("customerId")));
            if (c != null) c.put("updatedAt", BackEnd.now(BackEnd.TIME));
            return update(s, "customer", "customerId", req.get("customeId", req.get("customerId")), "bindStatus", "1");
        });
        b.route(P + "queryForLabelPageList.xhtml", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject l : s.find("label", BackEnd.filter(req).and(r -> r.getIntValue("labelStatus") != -1))) {
                JSONObject o = (JSONObject) l.clone();
                o.put("labelCustomerNums", s.find("customer", c -> c.getIntValue("customerStatus") != -1
                        && ids(c).contains(l.getString("labelId"))).size());
                list.add(o);
            }
            list.sort(Comparator.comparingInt(o -> o.getIntValue("labelType")));
            return BackEnd.page(list, req);
        });
        b.route(P + "saveOrUpdateLabel.xhtml", req -> {
            JSONObject l = s.first("label", "labelId", req.get("labelId"));
            if (l == null) return BackEnd.fail(1, "标签不存在");
            req.putInto(l, "labelName", "labelStatus");
            return BackEnd.ok(l);
        });
        b.route(P + "saveOrUpdateLabelCustomer.xhtml", req -> {
            JSONObject l = s.first("label", "labelId", req.get("labelId"));
            if (l == null) {
                if (req.get("labelName", "").isEmpty()) return BackEnd.fail(1, "请输入标签名称！");
                l = newLabel(s, req.get("userId", req.userId()), req.get("labelName"));
            } else if (req.get("labelName") != null) {
                l.put("labelName", req.get("labelName"));
            }
            String id = l.getString("labelId");
            for (Object cid : req.get("addCustomerId") == null ? new JSONArray() : JSON.parseArray(req.get("addCustomerId"))) {
                JSONObject c = s.first("customer", "customerId", cid);
                if (c != null && !ids(c).contains(id)) ids(c).add(id);
            }
            for (Object cid : req.get("deleteCustomerId") == null ? new JSONArray() : JSON.parseArray(req.get("deleteCustomerId"))) {
                JSONObject c = s.first("customer", "customerId", cid);
                if (c != null) ids(c).remove(id);
            }
            return BackEnd.ok(l);
        });

        b.route(P + "queryForCustomerVisitsPageList.xhtml", req ->
                BackEnd.page(sort(s.find("visit", BackEnd.filter(req).and(r -> r.getIntValue("visitStatus") != -1)), "visitTime", true), req));
        b.route(P + "saveOrUpdateCustomerVisits.xhtml", req -> {
            JSONObject v = s.first("visit", "visitId", req.get("visitId"));
            if (v == null) {
                v = new JSONObject(true);
                v.put("visitTypeId", "");
                v.put("userName", req.user == null ? null : req.user.getString("userName"));
                s.insert("visit", "visitId", v);
            }
            req.putInto(v, "customerId", "userId", "visitTime", "visitTypeId", "visitType", "visitProgressId",
                    "visitProgress", "visitAddr", "visitMemo", "visitStatus", "visitLon", "visitLat");
            // The customer list shows the last visit's way and puts the customer first.
            JSONObject c = s.first("customer", "customerId", v.getString("customerId"));
            if (c != null && req.get("visitType") != null) {
                c.put("visitType", req.get("visitType"));
                c.put("updatedAt", BackEnd.now(BackEnd.TIME));
            }
            return BackEnd.ok(v);
        });

        b.route("/web/common/getDictCustom.xhtml", req -> {
            JSONArray types = JSON.parseArray(req.get("dictType", "[]"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : rows(ref, "dicts")) {
                if (types.contains(d.getString("dictType"))) list.add(d);
            }
            JSONObject r = new JSONObject(true);
            r.put("total", list.size());
            r.put("rows", list);
            return BackEnd.ok(r);
        });
    }

    static List<JSONObject> rows(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) out.add((JSONObject) a.getJSONObject(i).clone());
        return out;
    }

    /** Sorted by key; on equal keys the row added last comes first when descending. */
    static List<JSONObject> sort(List<JSONObject> list, String key, boolean desc) {
        if (desc) Collections.reverse(list);
        Comparator<JSONObject> by = Comparator.comparing(o -> o.getString(key) == null ? "" : o.getString(key));
        list.sort(desc ? by.reversed() : by);
        return list;
    }

    /** A customer as the app reads it: the names of its live labels beside their ids. */
    static JSONObject out(Store s, JSONObject c) {
        JSONObject o = (JSONObject) c.clone();
        JSONArray ids = new JSONArray(), names = new JSONArray();
        for (Object id : ids(c)) {
            JSONObject l = s.first("label", "labelId", id);
            if (l != null && l.getIntValue("labelStatus") != -1) {
                ids.add(id);
                names.add(l.getString("labelName"));
            }
        }
        o.put("customerLabelId", ids);
        o.put("customerLabel", names);
        return o;
    }

    /** The customer's label ids (a row put in the table without them gets an empty list). */
    static JSONArray ids(JSONObject c) {
        if (c.getJSONArray("customerLabelId") == null) c.put("customerLabelId", new JSONArray());
        return c.getJSONArray("customerLabelId");
    }

    static List<JSONObject> cars(Store s, Predicate<JSONObject> where) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject car : s.find("car", where)) {
            JSONObject o = (JSONObject) car.clone();
            o.putIfAbsent("customerCarId", car.getString("carId"));
            list.add(o);
        }
        return list;
    }

    /** The user's live label of that name, or a new custom one. */
    static JSONObject newLabel(Store s, String userId, String name) {
        for (JSONObject l : s.find("label", r -> name.equals(r.getString("labelName")) && String.valueOf(userId).equals(r.getString("userId"))
                && r.getIntValue("labelStatus") != -1)) {
            return l;
        }
        JSONObject l = new JSONObject(true);
        l.put("userId", userId);
        l.put("labelName", name);
        l.put("labelType", 2);
        l.put("labelStatus", 1);
        return s.insert("label", "labelId", l);
    }

    static Object update(Store s, String table, String idKey, String id, String key, Object value) {
        JSONObject row = s.first(table, idKey, id);
        if (row == null) return BackEnd.fail(1, "记录不存在");
        row.put(key, value);
        return BackEnd.ok(id);
    }
}
