/*
 * Common base for point-of-interest drawables; it fixes their label abbreviation length at 20.
 */
package com.ixdatia.gui.controls.map.drawables.base;

public abstract class PoiDrawable extends MapDrawable
{
	public static final int POI_MAX_TEXT_DISPLAY_LENGTH = 20;
}
