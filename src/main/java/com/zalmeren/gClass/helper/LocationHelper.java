package com.zalmeren.gClass.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zalmeren.gClass.sp.LocationSp;

import java.util.List;

/**
 * The device's location from Android's LocationManager: the last fix's latitude and longitude, and its
 * province and city kept in LocationSp.
 */
public class LocationHelper implements LocationListener {
    private final Context mContext;
    private double mLatitude;
    private double mLongitude;
    private boolean mLocationUpdate;

    public LocationHelper(Context context) {
        mContext = context;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public boolean isLocationUpdate() {
        return mLocationUpdate;
    }

    /**
     * Takes the last known fix at once and asks for a fresh one; without a location permission nothing changes.
     */
    public void requestLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            mLocationUpdate = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mLocationUpdate = true;
        final double latitude = mLatitude, longitude = mLongitude;
        // the geocoder asks the network: off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        LocationSp.getInstance(mContext).setProvinceName(addresses.get(0).getAdminArea());
                        LocationSp.getInstance(mContext).setCityName(addresses.get(0).getLocality());
                    }
                } catch (Exception e) {
                    // no geocoder on this device: the place stays as it was
                }
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
