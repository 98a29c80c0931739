/*
 * Mutable 3D vector with in-place normalize and cross.
 */
package com.renronor.sdk.android.render;

public final class Vector3
{
	public float x = 0;
	public float y = 0;
	public float z = 0;

	public final void set(final float x, final float y, final float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void normalize()
	{
		// This is the squared length; a zero vector is left unchanged rather than divided by zero.
		final float len = x * x + y * y + z * z;

		if (len > 0)
		{
			final float iLen = 1 / (float) Math.sqrt(len);
			x *= iLen;
			y *= iLen;
			z *= iLen;
		}
	}

	public final void cross(final Vector3 a, final Vector3 b)
	{
		// Writes into this vector, so this must be neither a nor b: x is overwritten before y and
		// z read it.
		x = a.y * b.z - a.z * b.y;
		y = a.z * b.x - a.x * b.z;
		z = a.x * b.y - a.y * b.x;
	}

	@Override
	public final String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
