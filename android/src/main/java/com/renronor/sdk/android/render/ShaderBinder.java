/*
 * Binding that sends each value to the renderer as a uniform.
 */
package com.renronor.sdk.android.render;

public class ShaderBinder extends Binding<ShaderValue>
{
	private GlRenderer renderer;

	public ShaderBinder(GlRenderer r)
	{
		super(r.getHandleRegistry());
		renderer = r;
	}

	@Override
	protected final void applyValue(ShaderValue value, ShaderHandle handle)
	{
		// Dynamic handles keep their value; others are marked modified before the upload.
		if (handle.state == ShaderHandle.STATE_DYNAMIC)
		{
			return;
		}

		handle.state = ShaderHandle.STATE_MODIFIED;
		renderer.setUniform(handle, value);
	}
}
