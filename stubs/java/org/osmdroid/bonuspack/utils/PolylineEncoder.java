package org.osmdroid.bonuspack.utils;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for OSMBonusPack's PolylineEncoder: decodes the encoded-polyline format (scale = precision x 10^4).
 */
public class PolylineEncoder {

    public static ArrayList<GeoPoint> decode(String encodedPath, int precision, boolean hasAltitude) {
        double scale = precision * 1e4;
        int values = hasAltitude ? 3 : 2;
        long[] sums = new long[values];
        ArrayList<GeoPoint> points = new ArrayList<>();
        int index = 0;
        while (index < encodedPath.length()) {
            for (int v = 0; v < values; v++) {
                long result = 0;
                int shift = 0;
                int b;
                do {
                    b = encodedPath.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                sums[v] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            points.add(hasAltitude ? new GeoPoint(sums[0] / scale, sums[1] / scale, sums[2] / scale)
                    : new GeoPoint(sums[0] / scale, sums[1] / scale));
        }
        return points;
    }
}
