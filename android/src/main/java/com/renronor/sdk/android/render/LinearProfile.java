/*
 * Interpolates linearly from start to end over a fixed duration; a zero duration becomes 0.001 so
 * the divisions stay finite.
 */
package com.renronor.sdk.android.render;

public abstract class LinearProfile extends DistanceProfile
{
	private final float totalDuration;

	public LinearProfile(float start, float end, float duration)
	{
		super(start, end);
		totalDuration = duration != 0 ? duration : 0.001f;
	}

	public final float getSlope()
	{
		return (end - start) / totalDuration;
	}

	@Override
	public final float getDuration()
	{
		return totalDuration;
	}

	public final float valueAt(float length)
	{
		if (length > totalDuration)
		{
			return end;
		}

		// Example: with start 2, end 6 and duration 4, length 1 gives a = 0.25 and the value 3.
		float a = length / totalDuration;
		return (start * (1.0f - a)) + (end * a);
	}
}
