// Stand-in for the AMap map controls settings (outside SDK): the switches are only kept.
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControlsEnabled;
	private boolean scaleControlsEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}
}
