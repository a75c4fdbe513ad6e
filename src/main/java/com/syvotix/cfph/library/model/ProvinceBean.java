package com.syvotix.cfph.library.model;

/**
 * Province record of the getProvincesList reply; cities point back to it through their ProvinceId.
 */
public class ProvinceBean extends IEntity {
    private String ProvinceId;
    private String ProvinceName;

    public String getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(String provinceId) {
        this.ProvinceId = provinceId;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        this.ProvinceName = provinceName;
    }
}
