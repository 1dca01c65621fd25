package com.esri.core.io;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x UserCredentials: holds the token that the stand-in
 * layers and tasks send as the {@code token} parameter.
 */
public class UserCredentials {
	public enum AuthenticationType {
		TOKEN
	}

	private String token;

	public void setAuthenticationType(AuthenticationType type) {
	}

	public void setUserToken(String token, String referer) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
