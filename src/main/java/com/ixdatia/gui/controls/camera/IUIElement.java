/*
 * Defines a drawable marker piece that reports its size and draws onto a CanvasHelper.
 */
package com.ixdatia.gui.controls.camera;

import com.ixdatia.gui.controls.CanvasHelper;

public interface IUIElement
{
    public float getWidth();
    public float getHeight();
    public void draw( CanvasHelper canvas );
}
