package com.ixderex.module.gis.place;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

/**
 * Reverse geocoding: the address and the places near a location, asked of the geocoder service
 * under the app server's base path. Blocking; call it off the UI thread.
 */
public class BDGeocoder {

	/**
	 * The address around the location, or null when there is no location or the look-up fails.
	 */
	public static BDGeocoderResult find(Location location) {
		if (location == null)
			return null;
		try {
			String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/geocoder/v2/?location="
					+ location.getLatitude() + "," + location.getLongitude() + "&output=json&pois=1";
			String json = NetUtil.executeHttpGet(url);
			if (TextUtils.isEmpty(json))
				return null;
			BDGeocoderResult result = new Gson().fromJson(json, BDGeocoderResult.class);
			if (result == null || result.status != 0 || result.result == null)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
