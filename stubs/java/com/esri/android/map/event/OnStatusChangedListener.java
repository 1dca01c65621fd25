package com.esri.android.map.event;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x OnStatusChangedListener: told on the main thread when
 * a layer has initialized or failed to.
 */
public interface OnStatusChangedListener {
	enum STATUS {
		/** The layer's handle exists but it is not set up yet. */
		UNINITIALIZED(-1000),
		INITIALIZED(0),
		INITIALIZATION_FAILED(-1);

		private final int value;

		STATUS(int value) {
			this.value = value;
		}

		public static STATUS fromInt(int value) {
			for (STATUS s : values())
				if (s.value == value)
					return s;
			return UNINITIALIZED;
		}
	}

	void onStatusChanged(Object source, STATUS status);
}
