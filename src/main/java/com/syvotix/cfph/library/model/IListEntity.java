/*
 * Holds a paged list result: a Total count and the Rows of one page, plus the inherited status.
 * setRows accepts either ready-made elements or fastjson JSONObject rows. For JSONObject rows, it
 * asks AppUtil.getIAqCallBackType for the element type of this class and converts each row to that
 * type through its JSON text.
 */
package com.syvotix.cfph.library.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.util.AppUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IListEntity<T> extends IEntity {
    private int Total;
    private ArrayList<T> Rows;

    public int getTotal() {
        return Total;
    }

    public void setTotal(int count) {
        Total = count;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> getRows() {
        return Rows;
    }

    @SuppressWarnings("unchecked")
    public void setRows(ArrayList<T> rows) {
        try {
            // A null or empty list leaves Rows as it was, so a row list from an earlier call stays
            // in place.
            if (rows != null && rows.size() > 0) {
                // Only the first element is checked; the whole list is then treated as JSONObjects
                // or kept as it is.
                if (rows.get(0) instanceof JSONObject) {
                    Type t = AppUtil.getIAqCallBackType(getClass());
                    // When no type is found, Rows keeps its earlier value.
                    if (null != t) {
                        Rows = new ArrayList<T>();
                        for (T jsobj : rows) {
                            JSONObject js = (JSONObject) jsobj;
                            T obj = JSON.parseObject(js.toJSONString(), t);
                            Rows.add(obj);
                        }
                    }
                } else {
                    Rows = rows;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
