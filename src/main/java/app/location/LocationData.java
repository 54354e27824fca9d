/*
 * Holds one saved location fix as a plain immutable record: a time stamp, the address parts and
 * the coordinates. The constructor copies its twelve arguments in order and checks none of them,
 * so any text field may be null or empty.
 */
package app.location;

/**
 * One saved fix as LocationCache stores it: the update time in wall-clock milliseconds, the
 * address parts, and the coordinates as text.
 */
public class LocationData {

    /**
     * Wall-clock milliseconds, so subtracting it from System.currentTimeMillis gives the fix's
     * age.
     */
    public final long updateTime;
    public final String country;
    public final String province;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String adcode;
    public final String address;
    public final String street;
    public final String poiName;
    /**
     * Latitude and longitude are kept as text, so a caller parses them before doing any
     * arithmetic.
     */
    public final String latitude;
    public final String longitude;

    public LocationData(long updateTime, String country, String province, String city, String cityCode,
                        String district, String adcode, String address, String street, String poiName,
                        String latitude, String longitude) {
        this.updateTime = updateTime;
        this.country = country;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adcode = adcode;
        this.address = address;
        this.street = street;
        this.poiName = poiName;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
