package com.syvotix.cfph.library.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;

/**
 * Thin wrappers over fastjson. Text that is not valid JSON throws fastjson's JSONException, and
 * null or empty text gives null.
 */
public class JsonUtil {

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return JSON.parseObject(text, type);
    }

    /**
     * Also serves calls without features, e.g. a generic type read from a callback.
     */
    public static <T> T parseObject(String text, Type type, Feature... features) {
        return JSON.parseObject(text, type, features);
    }
}
