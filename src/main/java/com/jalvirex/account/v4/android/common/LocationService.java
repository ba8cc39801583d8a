/*
 * Picks one location backend for the whole app and runs it for one listener at a time. getInstance
 * builds a single shared instance on the first call from the config item FXC.NativeLocationType;
 * later calls return that instance whatever context they pass. A listener must be set before
 * startLocation, which runs the backend's onStartLocation on a new thread. Backends report through
 * notifyReceiveLocation, which may pass a null Location. Gps holds a latitude and longitude pair
 * and converts GCJ-02 coordinates, and Location carries a status code, message, province, city and
 * Gps.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;
import android.location.LocationManager;

import com.android.thinkive.framework.config.ConfigManager;

public abstract class LocationService {
    public static final int LOCATION_TYPE_ANDROID = 0;
    public static final int LOCATION_TYPE_BDMAP = 1;
    public static final int LOCATION_TYPE_AMAP = 2;

    private static LocationService instance;

    protected Context mContext;

    private LocationListener listener;

    /**
     * The AMap and Baidu backends overwrite this default in their constructors.
     */
    private int locationType = LOCATION_TYPE_ANDROID;

    protected LocationService(Context context) {
        mContext = context;
    }

    public static LocationService getInstance(Context context) {
        if(null == instance){
            synchronized (LocationService.class) {
                if(null == instance){
                    // "2" picks AMap and "1" picks Baidu; any other value falls back to the
                    // Android service.
                    final String locationType = ConfigManager.getInstance().getItemConfigValue("FXC.NativeLocationType");
                    if("2".equals(locationType)) {
                        instance = new AmapLocationService(context);
                    } else if("1".equals(locationType)){
                        instance = new BDMapLocationService(context);
                    } else {
                        instance = new AndroidLocationService(context);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier listener, so with the shared instance the last caller to set one
     * receives all results.
     */
    public final LocationService setLocationListener(LocationListener locationListener) {
        listener = locationListener;
        return this;
    }

    public final LocationService startLocation() {
        if(null == listener){
            throw new IllegalStateException("Please set LocationListener in first!");
        }
        // Starts the backend on a new thread, so this method returns before the SDK client is
        // started.
        new Thread(){
            public void run(){
                onStartLocation();
            }
        }.start();
        return this;
    }

    protected void notifyReceiveLocation(Location location){
        if(null != listener){
            listener.onReceiveLocation(location);
        }
    }

    public final void stopLocation(){
        // Runs on the caller's thread, unlike startLocation.
        onStopLocation();
    }

    public interface LocationListener{
        void onReceiveLocation(Location location);
    }

    protected abstract void onStartLocation();
    protected abstract void onStopLocation();

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public static boolean isProviderEnable(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location is not considered.
        boolean result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return result;
    }

    public static class Gps{
        public static double pi = 3.14159265358979324; // 圆周率
        public static double a = 6378245.0; // 长半轴
        public static double ee = 0.00669342162296594323; // 偏心率平方

        public Gps(double wgLat, double wgLon) {
            super();
            this.setWgLat(wgLat);
            this.setWgLon(wgLon);
        }

        private double wgLat;
        private double wgLon;

        public double getWgLat() {
            return wgLat;
        }

        public void setWgLat(double wgLat) {
            this.wgLat = wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }

        public void setWgLon(double wgLon) {
            this.wgLon = wgLon;
        }

        @Override
        public String toString(){
            return wgLat + "," + wgLon;
        }

        /**
         * 将GCJ-02坐标转换为GPS坐标
         */
        public static Gps createFromGcj02(double gcjLat, double gcjLon){
            // Inverts the GCJ-02 shift in one step: it shifts the GCJ-02 point again and reflects
            // it, giving 2·gcj − transform(gcj). Example: if transform moves longitude 116.000 to
            // 116.006, the result is 232.000 − 116.006 = 115.994.
            Gps gps = transform(gcjLat, gcjLon);
            double lontitude = gcjLon * 2 - gps.getWgLon();
            double latitude = gcjLat * 2 - gps.getWgLat();
            return new Gps(latitude, lontitude);
        }

        public static Gps transform(double lat, double lon) {
            // Points outside the box are returned unchanged, so createFromGcj02 also leaves them
            // as given, since 2x − x = x.
            if (outOfChina(lat, lon)) {
                return new Gps(lat, lon);
            }
            // Offsets come from polynomials of the distance from longitude 105 and latitude 35,
            // and are then scaled to degrees below.
            double dLat = transformLat(lon - 105.0, lat - 35.0);
            double dLon = transformLon(lon - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Latitude offsets are scaled by the meridian radius of curvature
            // a(1−ee)/(1−ee·sin²)^1.5, and longitude offsets by the parallel radius
            // (a/√(1−ee·sin²))·cos.
            dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            return new Gps(lat + dLat, lon + dLon);
        }

        /**
         * 判断是否在国内，不在国内则不做偏移
         */
        public static boolean outOfChina(double lat, double lon) {
            // A rough bounding rectangle in degrees, not a border test.
            return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
        }

        public static double transformLat(double x, double y) {
            double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
            ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
            return ret;
        }

        public static double transformLon(double x, double y) {
            double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
            ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
            return ret;
        }
    }

    /**
     * A non-static inner class, so each instance is created through a LocationService object, as
     * the backends do in their listeners.
     */
    public class Location{
        /** 状态码，0为定位成功 */
        private int code = 0;
        /** 定位成功时为空，定位失败可能有提示消息 */
        private String message = "";
        /** 省份名称. 若错误则为空 */
        private String province;
        /** 城市名称. 若错误则为空 */
        private String city;

        private Gps gps;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public Gps getGps() {
            return gps;
        }

        public void setGps(Gps gps) {
            this.gps = gps;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
