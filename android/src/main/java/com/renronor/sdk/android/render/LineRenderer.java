/*
 * Mesh drawn as line segments whose width is set on the renderer before each draw.
 */
package com.renronor.sdk.android.render;

public final class LineRenderer extends Mesh
{
	private float lineWidth;

	public LineRenderer(RenderContext c, Owned owner)
	{
		super(c, owner, PrimitiveMode.LINES);
	}

	/**
	 * Binds positions and colors to their shader names and sets the vertex range; draw uses width
	 * 0 until this runs.
	 */
	public final void configure(ShaderAttribute positions, float lineWidth, int vertexCount,
			ShaderAttribute colors, int startVertex)
	{
		this.lineWidth = lineWidth;

		bindAttribute(positions, "vPosition");
		bindAttribute(colors, "vColor");

		setIndices(null, vertexCount, startVertex);
	}

	@Override
	public final void draw(GlRenderer r)
	{
		r.setLineWidth(lineWidth);
		super.draw(r);
	}
}
