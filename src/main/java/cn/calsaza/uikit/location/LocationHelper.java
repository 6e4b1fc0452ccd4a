/*
 * Gets a position synchronously from LocationUtils and answers the callback at once on the calling
 * thread, turning the platform Location into a LocationInfo.
 */
package cn.calsaza.uikit.location;

import android.content.Context;
import android.location.Location;

import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.uikit.model.LocationInfo;

/** Finds the device's position through the LocationManager. Needs the location permission. */
public class LocationHelper {

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void startLocate(HNCallback<LocationInfo, HNError> callback) {
        Location location = LocationUtils.locate(context);
        // A null location is reported through onFail; there is no retry and no wait.
        if (location == null) {
            callback.onFail(new HNError("no position known"));
        } else {
            // LocationInfo takes longitude first, then latitude.
            callback.onSuccess(new LocationInfo(location.getLongitude(), location.getLatitude()));
        }
    }
}
