/*
 * Status bean whose only addition to IEntity is a single Data string.
 */
package com.syvotix.cfph.library.model;

/**
 * 基本javabean
 */
public class HttpBean extends IEntity {
    private String Data;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }


}
