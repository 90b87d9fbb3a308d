/*
 * Looks up the country name for the device's current position. It reads a last known fix,
 * preferring the network provider and falling back to the best enabled fine-accuracy provider,
 * then reverse geocodes that fix with the platform Geocoder. A LocationUpdateListener registered
 * for updates writes new fixes into lastLocation, which is the state the two classes share. The
 * instance needs an Activity, both for the location service and for the Geocoder.
 */
package com.lannotor.dol;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public final class AddressLocator {
	public Activity activity = null;
	private LocationManager locationManager = null;
	private String logTag = "AddressAdapter";
	/**
	 * Written by resolveCountry and by LocationUpdateListener callbacks; in this class it is read
	 * only when resolving the country.
	 */
	Location lastLocation = null;
	/**
	 * Asks for up to five addresses but uses only the first; returns an empty string when the
	 * lookup throws or finds nothing.
	 */
	private String reverseGeocodeCountry(double forLatitudeInDegrees,
			double forLongitudeInDegrees) {
		String ret = "";
		Geocoder geocoder;		
		List<Address> addresses = null;
		geocoder = new Geocoder(activity);
		try {
			addresses = geocoder.getFromLocation(forLatitudeInDegrees,
					forLongitudeInDegrees, 5);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			ret = address.getCountryName();
		}

		return ret;
	}

	

	private boolean isNetworkProviderEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private Location getNetworkLastLocation() {
		if (isNetworkProviderEnabled()) {
			return locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return null;
	}

	private AddressLocator(Activity parentActivity) {
		activity = parentActivity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	private String resolveCountry() {
		String countryName = "";
		Criteria locationCriteria = new Criteria();
		locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(false);
		locationCriteria.setCostAllowed(true);
		locationCriteria.setPowerRequirement(Criteria.POWER_LOW);

		String providerName = locationManager.getBestProvider(locationCriteria,
				true);

		// Nothing is looked up unless the network provider is enabled, so the result stays empty
		// otherwise, even if another provider could supply a fix.
		if (isNetworkProviderEnabled()) {
			LocationListener locationListener = null;

			lastLocation = isNetworkProviderEnabled() ? locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
					: null;

			if (lastLocation == null) {
				lastLocation = locationManager
						.getLastKnownLocation(providerName);
			}
			locationListener = new LocationUpdateListener(this);
			
			// Updates at most every 1000 ms or 10 m of movement. Without a cached fix the listener
			// stays registered, so later fixes land in lastLocation.
			locationManager.requestLocationUpdates(providerName, 1000, 10,locationListener);			
			if (lastLocation != null) {
				countryName = reverseGeocodeCountry(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				locationManager.removeUpdates(locationListener);
			}
		}
		return countryName;
	}
}
