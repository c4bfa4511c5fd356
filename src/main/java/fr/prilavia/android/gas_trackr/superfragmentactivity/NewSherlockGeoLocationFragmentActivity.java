package fr.prilavia.android.gas_trackr.superfragmentactivity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Base of the screens that locate the user. Subclasses set mHandler and connect mLocationClient;
 * once connected, location updates reach onLocationChanged. ReverseGeocodingTask posts message
 * what 1 with the Address found for a location.
 */
public abstract class NewSherlockGeoLocationFragmentActivity extends SherlockFragmentActivity implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks {

	protected Handler mHandler;
	protected LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationClient = new LocationClient(this, this);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		retrieveLastLocation();
		mLocationClient.requestLocationUpdates(this);
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * Hands the last known location, if any, to onLocationChanged.
	 */
	protected void retrieveLastLocation() {
		Location location = mLocationClient.getLastLocation();
		if (location != null) {
			onLocationChanged(location);
		}
	}

	protected class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {

		private Context mContext;

		public ReverseGeocodingTask(Context context) {
			super();
			mContext = context;
		}

		/**
		 * Without an address from the geocoder, an Address holding only the coordinates is posted.
		 */
		@Override
		protected Void doInBackground(Location... params) {
			Location location = params[0];
			Address address = null;
			try {
				List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0);
				}
			} catch (IOException e) {
			}
			if (address == null) {
				address = new Address(Locale.getDefault());
				address.setLatitude(location.getLatitude());
				address.setLongitude(location.getLongitude());
			}
			Message.obtain(mHandler, 1, address).sendToTarget();
			return null;
		}
	}
}
