package com.ixderex.module.gis.place;

import java.util.ArrayList;
import java.util.List;

/**
 * The geocoder's answer: status 0 on success, and the address with the places around it.
 */
public class BDGeocoderResult {
	public int status;
	public Result result;

	public static class Result {
		public String formatted_address;
		public AddressComponent addressComponent;
		public List<Poi> pois = new ArrayList<>();
	}

	public static class AddressComponent {
		public String district;
		public String street;
		public String street_number;
	}
}
