/*
 * Base for one-dimensional moves from start to end: span is the distance and direction its sign,
 * so start 5 and end 2 give span 3 and direction -1.
 */
package com.renronor.sdk.android.render;

public abstract class DistanceProfile extends ProfileStep
{
	protected float direction;
	protected float span;
	protected float start;
	protected float end;

	public DistanceProfile(float start, float end)
	{
		super(0);

		this.start = start;
		this.end = end;

		span = Math.abs(end - start);
		direction = Math.signum(end - start);
	}

	public abstract float getDuration();

	@Override
	public final void onStart()
	{
		// Duration comes from the subclass only at start, since the constructor passes 0 to
		// ProfileStep.
		duration = getDuration();
		super.onStart();
	}

	@Override
	public final boolean advance(float progress)
	{
		return false;
	}
}
