/*
 * Holds a 2D position, angle and scale, starting at the origin with angle 0 and scale 1.
 */
package com.renronor.sdk.android.render;

public class Transform
{
	private static final Matrix4 DEFAULT;

	static
	{
		DEFAULT = new Matrix4();
		DEFAULT.setRotation(90.0f);
	}

	public float positionX;
	public float positionY;
	public float angle = 0;
	public float scale;

	public Transform()
	{	
		super();
		positionY = 0;
		positionX = positionY;
		scale = 1;
	}
}
