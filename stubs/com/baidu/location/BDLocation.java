// Stand-in for the Baidu location SDK's fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude, longitude;
    private final String addrStr, city, district, adCode, cityCode;

    /**
     * The values are set only through this package-private constructor, while the SDK's BDLocation
     * has a public constructor and setters.
     */
    BDLocation(int locType, double latitude, double longitude, String addrStr, String city, String district,
               String adCode, String cityCode) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
        this.cityCode = cityCode;
    }

    public int getLocType() { return locType; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getAddrStr() { return addrStr; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getAdCode() { return adCode; }

    public String getCityCode() { return cityCode; }
}
