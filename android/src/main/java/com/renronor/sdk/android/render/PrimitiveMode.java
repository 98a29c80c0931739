/*
 * Kinds of primitive a mesh can be drawn as; LineRenderer uses LINES.
 */
package com.renronor.sdk.android.render;

public enum PrimitiveMode
{
	NONE(1, 0), POINTS(1, 0), LINES(2, 0), LINE_STRIP(1, -1), TRIANGLES(3, 0), TRIANGLE_STRIP(1,
			-2);

	private PrimitiveMode(int p, int v)
	{
	}
}
