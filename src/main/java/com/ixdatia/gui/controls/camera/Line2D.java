package com.ixdatia.gui.controls.camera;

/**
 * A 2-D point or vector in screen coordinates (y grows downwards).
 */
public class Line2D
{
	public float x, y;

	public Line2D()
	{
	}

	public void set(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Rotates about the origin; positive degrees turn counterclockwise on the screen, so a vector
	 * pointing up moves to the left.
	 */
	public void rotate(double degrees)
	{
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		// With y growing downwards the sine terms swap sign from the usual formula: (0, -1) turned
		// by 90 degrees gives (-1, 0), which points left.
		float new_x = (float) (x * cos + y * sin);
		float new_y = (float) (-x * sin + y * cos);
		x = new_x;
		y = new_y;
	}

	public void add(float dx, float dy)
	{
		x += dx;
		y += dy;
	}
}
