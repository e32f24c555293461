package de.cydera.tools;

import android.location.Location;

public class GisTool {

  // rough planar approximation: the longitude difference is scaled by the cosine of the averaged
  // latitudes (in radians), the latitude difference by the length of one degree of latitude
  public static Double getDistanceKilometer (Double longitude1, Double latitude1, Double longitude2, Double latitude2)
  {
    // 111.3 is the approximate length in km of one degree of latitude; null arguments fail on
    // unboxing with NullPointerException.
    Double degreesKilometersLatitude   = 111.3, degreesKilometersLongitude = (Math.cos (Math.toRadians (latitude1)) * degreesKilometersLatitude + Math.cos (Math.toRadians (latitude2)) * degreesKilometersLatitude) / 2;

    Double distance = Math.sqrt (((longitude2 - longitude1) * degreesKilometersLongitude) * ((longitude2 - longitude1) * degreesKilometersLongitude) +
                                 ((latitude2  - latitude1)  * degreesKilometersLatitude) * ((latitude2  - latitude1)  * degreesKilometersLatitude));
    // Always non-negative, as a square root of a sum of squares.
    return (distance);
  }

  public static Double getDistanceKilometer (Location location1, Location location2)
  {
    // Same formula as the Double overload, read from the two Location objects.
    return getDistanceKilometer (location1.getLongitude(), location1.getLatitude(), location2.getLongitude(), location2.getLatitude());
  }
}
