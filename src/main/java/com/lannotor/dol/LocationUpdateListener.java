/*
 * Feeds location updates back to AddressLocator: each new fix replaces owner.lastLocation, and
 * provider and status changes are ignored.
 */
package com.lannotor.dol;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
    final AddressLocator owner;

    LocationUpdateListener(AddressLocator owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        // Overwrites without comparing, so the latest fix wins even if it is less accurate.
        owner.lastLocation = loc;
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
