/*
 * Callback that receives the SmoothHeadingService when its heading changes.
 */
package com.ixdatia.common.geo;

public interface OnSmoothHeadingChangedListener {

	public void onSmoothHeadingChanged(SmoothHeadingService mHeadingService);
}
