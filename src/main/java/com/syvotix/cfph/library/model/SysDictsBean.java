package com.syvotix.cfph.library.model;

/**
 * Dictionary item from the server (getDictsList): its type, the name shown and the value sent.
 * Screens also fill it themselves to feed a DropDownAdapter; dictId then carries a parent key,
 * e.g. a city's province id.
 */
public class SysDictsBean extends IEntity {
    private String dictId;
    private String dictType;
    private String dictName;
    private String dictValue;

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}
