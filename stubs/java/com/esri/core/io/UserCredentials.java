package com.esri.core.io;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x UserCredentials: holds the token (and its referer)
 * that the stand-in layers and tasks send as the {@code token} parameter.
 */
public class UserCredentials {
	public enum AuthenticationType {
		NONE, TOKEN
	}

	private AuthenticationType authenticationType = AuthenticationType.NONE;
	private String token;
	private String referer;

	public void setAuthenticationType(AuthenticationType type) {
		authenticationType = type;
	}

	public AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public void setUserToken(String token, String referer) {
		this.token = token;
		this.referer = referer;
	}

	public String getToken() {
		return token;
	}

	public String getReferer() {
		return referer;
	}
}
