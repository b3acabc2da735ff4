/*
 * Collects location fixes into static state on SpeedTester and turns them into a travelled
 * distance and address fields. recordLocation keeps a fix, routing gps fixes to one pair of
 * coordinate arrays and network or passive fixes to another, and writes detail, provider and
 * accuracy into resultBuffer. computeDistance and fillAddressFields later read those arrays, using
 * the network track only when no GPS fix was kept. All state is static, so every instance shares
 * one track.
 */
package app.speedtest;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

public class LocationRecorder {
    Context context;

    public LocationRecorder(Context context) {
        this.context = context;
    }

    /**
     * Stores the fix at index gpsCount, and the index stops advancing at 7, so the arrays need at
     * least 8 entries. For example, fixes one to seven fill slots 0 to 6, then the eighth and
     * ninth fixes both land in slot 7 while gpsCount stays 7.
     */
    private void saveGpsValue(double latitude, double longitude, String detail, String provider, float accuracy, boolean isMock) {
        SpeedTester.latitudeText = latitude + "";
        SpeedTester.longitudeText = longitude + "";
        SpeedTester.gpsLatitudes[SpeedTester.gpsCount] = latitude;
        SpeedTester.gpsLongitudes[SpeedTester.gpsCount] = longitude;
        SpeedTester.lastProvider = provider;
        SpeedTester.lastIsMock = isMock;
        if (SplashActivity.mode.equals("test")) {
            Log.e("saveGpsValue", "isMock!" + isMock);
        }


        if (SpeedTester.gpsCount < 7) {
            SpeedTester.gpsCount++;
        }

        // Both save methods overwrite these slots, so the result holds the detail, provider and
        // accuracy of the latest fix from either source.
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwelve] = detail;
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty] = provider == null ? "" : provider;
        String accuracyText = Float.toString(accuracy) != null ? Float.toString(accuracy) : "";
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne] = accuracyText + "";
        // totalSamples counts every saved fix, but a per-phase counter rises only while
        // currentPhase is 1, 2 or 3.
        ++SpeedTester.totalSamples;
        if (SpeedTester.currentPhase == 1) {
            ++SpeedTester.mode1Samples;
        } else if (SpeedTester.currentPhase == 2) {
            ++SpeedTester.mode2Samples;
        } else if (SpeedTester.currentPhase == 3) {
            ++SpeedTester.mode3Samples;
        }

        return;
    }

    /**
     * Mirrors saveGpsValue for the network arrays, with the same cap at 7. provider is stored as
     * given; recordLocation has already called equals on it, so it is not null here.
     */
    private void saveNetworkValue(double latitude, double longitude, String detail, String provider, float accuracy, boolean isMock) {
        SpeedTester.latitudeText = latitude + "";
        SpeedTester.longitudeText = longitude + "";
        SpeedTester.networkLatitudes[SpeedTester.networkCount] = latitude;
        SpeedTester.networkLongitudes[SpeedTester.networkCount] = longitude;
        SpeedTester.lastProvider = provider;
        SpeedTester.lastIsMock = isMock;
        if (SplashActivity.mode.equals("test")) {
            Log.e("saveNetworkGpsValue", "isMock!" + isMock);
        }

        if (SpeedTester.networkCount < 7) {
            SpeedTester.networkCount++;
        }

        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwelve] = detail;
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty] = provider;
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne] = accuracy + "";
        ++SpeedTester.totalSamples;
        if (SpeedTester.currentPhase == 1) {
            ++SpeedTester.mode1Samples;
        } else if (SpeedTester.currentPhase == 2) {
            ++SpeedTester.mode2Samples;
        } else if (SpeedTester.currentPhase == 3) {
            ++SpeedTester.mode3Samples;
        }

        return;
    }

    /**
     * Adds the Location.distanceBetween length of each hop between consecutive kept fixes onto
     * totalDistance, so each call adds to the existing total. The GPS track needs two or more
     * fixes; with exactly one GPS fix nothing is added, even if network fixes exist.
     */
    public void computeDistance() {
        float[] results = new float[3];
        if (SpeedTester.gpsCount > 1) {
            for (int i = 0; i < SpeedTester.gpsCount; ++i) {
                // The loop reads index i + 1 up to gpsCount itself, and a hop whose end holds -1.0
                // in either coordinate is skipped. For example, with 3 fixes it sums hops 0→1 and
                // 1→2 and then checks slot 3.
                if (SpeedTester.gpsLatitudes[i + 1] != -1.0 && SpeedTester.gpsLongitudes[i + 1] != -1.0) {
                    Location.distanceBetween(SpeedTester.gpsLatitudes[i], SpeedTester.gpsLongitudes[i], SpeedTester.gpsLatitudes[i + 1], SpeedTester.gpsLongitudes[i + 1], results);
                    SpeedTester.totalDistance += results[0];
                }
            }
        } else if (SpeedTester.gpsCount == 0 && SpeedTester.networkCount > 1) {
            for (int i = 0; i < SpeedTester.networkCount; ++i) {
                if (SpeedTester.networkLatitudes[i + 1] != -1.0 && SpeedTester.networkLongitudes[i + 1] != -1.0) {
                    Location.distanceBetween(SpeedTester.networkLatitudes[i], SpeedTester.networkLongitudes[i], SpeedTester.networkLatitudes[i + 1], SpeedTester.networkLongitudes[i + 1], results);
                    SpeedTester.totalDistance += results[0];
                }
            }
        }

        return;
    }

    /**
     * Geocodes the latest kept fix, GPS first, and repeats the lookup once if lookupFailed is true
     * afterwards, including when the flag is still true from an earlier call.
     */
    public void fillAddressFields() {
        if (SpeedTester.gpsCount > 0 && SpeedTester.gpsLatitudes.length >= SpeedTester.gpsCount && SpeedTester.gpsLongitudes.length >= SpeedTester.gpsCount) {
            this.lookupAddress(SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1], SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]);
            if (SpeedTester.lookupFailed) {
                this.lookupAddress(SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1], SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]);
            }
        } else if (SpeedTester.networkCount > 0 && SpeedTester.networkLatitudes.length >= SpeedTester.networkCount && SpeedTester.networkLongitudes.length >= SpeedTester.networkCount) {
            this.lookupAddress(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1], SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]);
            if (SpeedTester.lookupFailed) {
                this.lookupAddress(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1], SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]);
            }
        }

        // lookupAddress does not set sido, gugun or dong, so this copies whatever they hold,
        // writing null as an empty string.
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotFifteen] = SpeedTester.sido != null ? SpeedTester.sido : "";
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotSixteen] = SpeedTester.gugun != null ? SpeedTester.gugun : "";
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotSeventeen] = SpeedTester.dong != null ? SpeedTester.dong : "";
    }

    /**
     * Sets outsideKorea for a point outside latitude 32.5 to 39 or longitude 125 to 133, but still
     * looks it up. Makes two Geocoder queries: up to 20 results for a postal code, then one result
     * for the address parts.
     */
    public void lookupAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this.context);
        if (!(latitude >= 32.5D && latitude <= 39.0D && longitude >= 125.0D && longitude <= 133.0D)) {
            SpeedTester.outsideKorea = true;
        }

        try {
            Iterator<Address> iterator = geocoder.getFromLocation(latitude, longitude, 20).iterator();
            if (null != iterator) {
                // Keeps the first non-null postal code; if postalCode was already set by an
                // earlier call, the loop never runs.
                while (iterator.hasNext() && SpeedTester.postalCode == null) {
                    Address address1 = iterator.next();
                    SpeedTester.postalCode = address1.getPostalCode();
                }
            }

            // If this returns no address, or one with no lines (maxLine -1), the fields keep their
            // old values and lookupFailed stays unset.
            Iterator<Address> iterator1 = geocoder.getFromLocation(latitude, longitude, 1).iterator();
            if (null != iterator1 && iterator1.hasNext()) {
                Address address = iterator1.next();
                int maxLine = address.getMaxAddressLineIndex();
                if (maxLine >= 0) {
                    SpeedTester.addressLine = address.getAddressLine(maxLine);
                    SpeedTester.countryName = address.getCountryName();
                    SpeedTester.adminArea = address.getAdminArea();
                    SpeedTester.locality = address.getLocality();
                    SpeedTester.subLocality = address.getSubLocality();
                    SpeedTester.thoroughfare = address.getThoroughfare();
                    if (SpeedTester.addressLine != null && SpeedTester.addressLine.length() > 0) {
                        // For example, "Main Street" becomes "Main_Street".
                        SpeedTester.addressLine = SpeedTester.addressLine.replace(" ", "_");
                    }

                    if (SpeedTester.countryName != null && SpeedTester.countryName.length() > 0) {
                        SpeedTester.countryName = SpeedTester.countryName.replace(" ", "_");
                    }

                    if (SpeedTester.adminArea != null && SpeedTester.adminArea.length() > 0) {
                        SpeedTester.adminArea = SpeedTester.adminArea.replace(" ", "_");
                    }

                    if (SpeedTester.locality != null && SpeedTester.locality.length() > 0) {
                        SpeedTester.locality = SpeedTester.locality.replace(" ", "_");
                    }

                    if (SpeedTester.subLocality != null && SpeedTester.subLocality.length() > 0) {
                        SpeedTester.subLocality = SpeedTester.subLocality.replace(" ", "_");
                    }

                    if (SpeedTester.thoroughfare != null && SpeedTester.thoroughfare.length() > 0) {
                        SpeedTester.thoroughfare = SpeedTester.thoroughfare.replace(" ", "_");
                    }

                    return;
                }
            }

            return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only through the catch blocks, since both success paths return earlier.
        SpeedTester.lookupFailed = true;
    }

    /**
     * Keeps a fix only when the following all hold. First, gpsDisabled and networkDisabled are not
     * both true, whatever the fix's source. Second, the point is not exactly (0, 0). Third, it
     * differs from the last fix kept for its source. For example, two identical gps fixes in a row
     * keep only the first. Any provider other than gps, network or passive is dropped.
     */
    public void recordLocation(double latitude, double longitude, String detail, String provider, float accuracy, boolean isMock) {
        if (!SpeedTester.gpsDisabled || !SpeedTester.networkDisabled) {
            if (latitude != 0.0D || longitude != 0.0D) {
                if (provider.equals("gps")) {
                    if (SpeedTester.gpsCount <= 0
                            || SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1] != latitude
                            || SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1] != longitude) {
                        this.saveGpsValue(latitude, longitude, detail, provider, accuracy, isMock);
                    }
                } else if ((provider.equals("network") || provider.equals("passive"))
                        && (SpeedTester.networkCount <= 0
                        || SpeedTester.networkLatitudes[SpeedTester.networkCount - 1] != latitude
                        || SpeedTester.networkLongitudes[SpeedTester.networkCount - 1] != longitude)) {
                    this.saveNetworkValue(latitude, longitude, detail, provider, accuracy, isMock);
                }
            }
        }

        return;
    }
}
