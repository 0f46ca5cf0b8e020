/*
 * Converts GCJ-02 coordinates to WGS-84. The function computes an offset from polynomial and sine
 * terms, scales it from meters to degrees, and subtracts it from the input point. Results come
 * back as {lat, lng}.
 */
package com.pelleza.ytly.util;

/**
 * 坐标转换: GCJ-02 (火星坐标) 转 WGS-84 (GPS).
 */
public class GPSUtil {
    private static final double PI = Math.PI;
    private static final double A = 6378245.0;                  // 长半轴
    private static final double EE = 0.00669342162296594323;    // 偏心率平方

    /**
     * Returns {lat, lng}. The offset is computed at the given point and subtracted once.
     */
    public static double[] gcj02_To_Gps84(double lat, double lng) {
        // The offset is evaluated at the GCJ-02 point, not at the unknown WGS-84 point, so the
        // result is a one-step approximation.
        double[] d = delta(lat, lng);
        return new double[]{lat - d[0], lng - d[1]};
    }

    private static double[] delta(double lat, double lng) {
        // Both terms take their inputs relative to lng 105 and lat 35.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // One minus the eccentricity squared times sin² of the latitude. At lat 30, sin is 0.5,
        // giving 1 − 0.0066934 × 0.25 ≈ 0.998327.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature at this latitude to turn the offset into
        // degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // For longitude the divisor shrinks with cos of the latitude, so the same offset gives a
        // larger degree change nearer the poles.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
