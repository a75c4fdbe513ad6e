/*
 * Holds one city's name, ids, sort number and coordinates, plus the status fields inherited from
 * IEntity, with plain accessors and no derived values.
 */
package com.syvotix.cfph.library.model;

public class CityBean extends IEntity {
    private String CityName;
    private String CityId;
    private String CityShortName;
    private String ProvinceId;
    /**
     * Reads 0 when unset, so cities without a number all sort alike on it.
     */
    private int SeqNo;
    /**
     * Latitude and longitude default to 0.0, so an unset position cannot be told apart from the
     * coordinates 0, 0.
     */
    private double Latitude; 
    private double Longitude; 

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String city_name) {
        this.CityName = city_name;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        this.CityId = cityId;
    }

    public String getCityShortName() {
        return CityShortName;
    }

    public void setCityShortName(String cityShortName) {
        this.CityShortName = cityShortName;
    }

    public String getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(String provinceId) {
        this.ProvinceId = provinceId;
    }

    public int getSeqNo() {
        return SeqNo;
    }

    public void setSeqNo(int seqNo) {
        this.SeqNo = seqNo;
    }

    public double getLatitude() { return Latitude;}

    public void setLatitude(double latitude) { Latitude = latitude;
    }

    public double getLongitude() { return Longitude; }

    public void setLongitude(double longitude) { Longitude = longitude; }
}
