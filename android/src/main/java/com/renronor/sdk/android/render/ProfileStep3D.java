/*
 * Step tracing a 3D point over time; its duration stays 0 until onStart asks the subclass.
 */
package com.renronor.sdk.android.render;

public abstract class ProfileStep3D extends ProfileStep
{
	private float[] scratch = new float[3];

	public ProfileStep3D()
	{
		super(0);
	}

	public abstract float getDuration();

	public abstract void computePoint(float time, float[] result);

	@Override
	public final boolean advance(float progress)
	{
		// Progress is turned back into a time, and the point is written to a reused buffer.
		computePoint(duration * progress, scratch);
		return false;
	}

	@Override
	public final void onStart()
	{
		duration = getDuration();
		super.onStart();
	}
}
