/*
 * Back-end replacement's in-memory store: one list of JSON rows a table, ids from one counter, and the reference
 * data (news, dictionaries, provinces and cities, banks, insurers, ...) read from data.json beside it.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    public final JSONObject data;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int nextId = 1000;

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds row to table, with a new id in idKey when it has none; returns the row. */
    public synchronized JSONObject insert(String name, String idKey, JSONObject row) {
        if (row.getString(idKey) == null || row.getString(idKey).isEmpty()) row.put(idKey, newId());
        table(name).add(row);
        return row;
    }

    public synchronized List<JSONObject> find(String name, Predicate<JSONObject> where) {
        return table(name).stream().filter(where).collect(Collectors.toList());
    }

    public synchronized JSONObject first(String name, String key, Object value) {
        for (JSONObject row : table(name)) {
            if (value != null && String.valueOf(value).equals(row.getString(key))) return row;
        }
        return null;
    }

    /** Reference rows of data.json under key, as a list. */
    public List<JSONObject> ref(String key) {
        JSONArray a = data.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    public synchronized JSONObject userByKey(String clientKey) {
        return clientKey == null || clientKey.isEmpty() ? null : first("user", "clientKey", clientKey);
    }
}
