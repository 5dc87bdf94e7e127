/*
 * Computes the distance in meters between a Location and a "lat,lng" string. It builds two
 * ellipsoid curvature radii at the mean latitude from the equatorial radius and eccentricity
 * constants, then finds the central angle with a haversine formula. The string needs at least two
 * comma-separated numbers, latitude first, or the parsing throws.
 */
package com.fenbetec.nexttrain.utils;

import android.location.Location;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class FCDTools {
    private static final double D2R = 0.017453;
    private static final double EQUATORIAL_RADIUS = 6378137.0;// 赤道半径
    private static final double ECCENTRICITY_SQUARED = 0.006739496742337; // 椭圆偏心率^2
    public static final double PI = 3.14159265354;

    public static double getDistance(Location location, String strPoint) {
        String[] points = strPoint.split(",");
        Double[] dPoint = new Double[2];
        for (int i = 0; i < 2; ++i) {
            dPoint[i] = Double.valueOf(points[i]);
        }
        // Identical points return 0 early, which also keeps sin(tmp) in the alp step from being
        // zero.
        if (location.getLatitude() == dPoint[0] &&
                location.getLongitude() == dPoint[1]) {
            return 0;
        }
        double distance = 0;
        double dlongitude = (location.getLongitude() - dPoint[1]) * D2R;
        double dlatitude = (location.getLatitude() - dPoint[0]) * D2R;
        double meanLatitude = (location.getLatitude() + dPoint[0]) / 2 * D2R;
        double rFNV = EQUATORIAL_RADIUS / (sqrt(1 - ECCENTRICITY_SQUARED * sin(meanLatitude) * sin(meanLatitude)));
        double rMNV = EQUATORIAL_RADIUS * (1 - ECCENTRICITY_SQUARED) / (pow(1 - ECCENTRICITY_SQUARED * pow(sin(meanLatitude), 2), 1.5));
        double tmp = 2 * asin(sqrt(pow(sin(dlatitude / 2), 2) + cos(dPoint[0] * D2R) * cos(location.getLatitude() * D2R) * pow((sin(dlongitude / 2)), 2)));
        double alp = asin(cos(dPoint[0] * D2R) * sin(dlongitude) / 1 / sin(tmp));
        // Blends the two radii by the azimuth alp, then multiplies the result by the central angle
        // tmp in radians.
        distance = (rMNV * rFNV / (rMNV * pow(sin(alp), 2) + rFNV * pow(cos(alp), 2)) * tmp);
        return distance;
    }
}
