/*
 * Checks that PolylineEncoder.decode turns one encoded string into three points whose coordinates
 * match the expected five-decimal values.
 */
package org.osmdroid.bonuspack.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PolylineEncoderTest {

    @Test
    public void decodesFivePlacePolyline() {
        List<GeoPoint> points = PolylineEncoder.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@", 10, false);
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(3, points.size());
        for (int i = 0; i < 3; i++) {
            // The 1e-9 tolerance means the decoded values must equal the expected ones up to
            // floating-point error.
            assertEquals(expected[i][0], points.get(i).getLatitude(), 1e-9);
            assertEquals(expected[i][1], points.get(i).getLongitude(), 1e-9);
        }
    }
}
