/*
 * Plans a one-dimensional move that starts at a given velocity and ends at rest at endPos, limited
 * by acceleration and top speed. Six keyframes of time, distance and velocity are built along
 * direction from start; velocityAt and positionAt interpolate between them with velocity linear in
 * time.
 */
package com.renronor.sdk.android.render;

public abstract class TrapezoidProfile extends DistanceProfile
{
	private float[] times;
	private float[] positions;
	private float[] velocities;

	public TrapezoidProfile(float startVelocity, float startPos, float endPos, float maxVelocity,
			float acceleration)
	{
		super(startPos, endPos);

		// When start equals end, the direction comes from the start velocity; if that is 0 too,
		// every output is scaled by 0 and the duration is 0.
		if (direction == 0)
		{
			direction = Math.signum(startVelocity);
		}

		float realLength = span;
		float realStartVelocity = direction * startVelocity;
		float realMaxVelocity = maxVelocity;
		float realEndVelocity = 0;

		times = new float[6];
		positions = new float[6];
		velocities = new float[6];

		times[0] = 0;
		positions[0] = 0;
		velocities[0] = realStartVelocity;

		// moving away from the target first: brake to a stop
		if (velocities[0] < 0)
		{
			times[1] = -velocities[0] / acceleration;
			velocities[1] = 0;
			positions[1] = ((-velocities[0] * velocities[0] / 2.0f) / acceleration);
		}
		else
		{
			velocities[1] = velocities[0];
			positions[1] = positions[0];
			times[1] = times[0];
		}

		// Distance needed to reach top speed from velocities[1] and then brake to rest;
		// returnAfterPeakDistance is the braking distance from velocities[1] alone.
		float peakDistanceFromStart = ((2.0f * realMaxVelocity * realMaxVelocity)
				- (velocities[1] * velocities[1])) / 2.0f / acceleration;

		float returnAfterPeakDistance = (velocities[1] * velocities[1]) / 2.0f / acceleration;

		float remainingDistance = realLength - positions[1];

		float overshootDistance;

		if (remainingDistance > peakDistanceFromStart)
		{
			// accelerate, cruise at max velocity, decelerate
			times[2] = times[1] + (realMaxVelocity - velocities[1]) / acceleration;
			velocities[2] = realMaxVelocity;
			positions[2] = positions[1] + ((realMaxVelocity * realMaxVelocity)
					- (velocities[1] * velocities[1])) / 2.0f / acceleration;

			overshootDistance = realMaxVelocity * realMaxVelocity / 2.0f / acceleration;

			positions[3] = realLength - overshootDistance;
			times[3] = times[2] + (positions[3] - positions[2]) / realMaxVelocity;
			velocities[3] = realMaxVelocity;

			times[4] = times[3] + realMaxVelocity / acceleration;
			velocities[4] = 0;
			positions[4] = realLength;

			times[5] = times[4];
			velocities[5] = 0;
			positions[5] = realLength;
		}
		else if (returnAfterPeakDistance <= remainingDistance
				&& remainingDistance <= peakDistanceFromStart)
		{
			// accelerate to a lower peak, then decelerate
			float peakVelocity = (float) Math
					.sqrt(acceleration * remainingDistance + velocities[1] * velocities[1] / 2.0f);

			times[2] = times[1] + (peakVelocity - velocities[1]) / acceleration;
			velocities[2] = peakVelocity;
			positions[2] = positions[1] + ((peakVelocity * peakVelocity) - (velocities[1] * velocities[1]))
					/ 2.0f / acceleration;

			times[3] = times[2];
			velocities[3] = peakVelocity;
			positions[3] = positions[2];

			times[4] = times[3] + peakVelocity / acceleration;
			velocities[4] = 0;
			positions[4] = realLength;

			times[5] = times[4];
			velocities[5] = 0;
			positions[5] = realLength;
		}
		else
		{
			// too fast to stop in time: overshoot and come back
			if (realStartVelocity * realStartVelocity / 2.0f - acceleration * remainingDistance >= 0)
			{
				realEndVelocity = (float) Math.sqrt(
						realStartVelocity * realStartVelocity / 2.0f - acceleration * remainingDistance);
			}
			else
			{
				realEndVelocity = 0;
			}

			// Only a start velocity of at least 0 reaches this branch, so there is no braking
			// phase and velocities[1] is the start velocity at time 0.
			times[2] = 0;
			positions[2] = 0;
			velocities[2] = velocities[1];

			times[3] = times[2];
			positions[3] = positions[2];
			velocities[3] = velocities[1];

			times[4] = times[3] + (velocities[1] + realEndVelocity) / acceleration;
			velocities[4] = -realEndVelocity;
			positions[4] = (velocities[1] * velocities[1] - realEndVelocity * realEndVelocity) / 2.0f
					/ acceleration;

			times[5] = times[4] + realEndVelocity / acceleration;
			velocities[5] = 0;
			positions[5] = realLength;
		}
	}

	@Override
	public final float getDuration()
	{
		return times[5];
	}

	public final float velocityAt(float time)
	{
		final int flen = 5;

		// The half-open test skips zero-length segments; a time outside 0 to the duration returns
		// 0.
		for (int i = 0; i != flen; i++)
		{
			float startVelocity = velocities[i], endVelocity = velocities[i + 1];
			float startTime = times[i], endTime = times[i + 1];

			if (startTime <= time)
			{
				if (time < endTime)
				{
					float ratio = (time - startTime) / (endTime - startTime);

					float velocity = ((endVelocity - startVelocity) * ratio) + startVelocity;

					return direction * velocity;
				}
			}
		}

		return 0;
	}

	public final float positionAt(float time)
	{
		final int flen = 5;

		for (int i = 0; i != flen; i++)
		{
			float startVelocity = velocities[i], endVelocity = velocities[i + 1];
			float startTime = times[i], endTime = times[i + 1];

			// Times that fall exactly on a keyframe return its planned distance.
			if (time == startTime)
			{
				return direction * positions[i] + start;
			}

			if (time == endTime)
			{
				return direction * positions[i + 1] + start;
			}

			if (startTime < time && time < endTime)
			{
				float ratio = (time - startTime) / (endTime - startTime);

				float velocity = ((endVelocity - startVelocity) * ratio) + startVelocity;

				// Adds elapsed time times the mean of the segment's start velocity and the current
				// velocity.
				float distance = positions[i] + (time - startTime) * (velocity + startVelocity) / 2.0f;

				return direction * distance + start;
			}
		}

		// Times before 0 give start, and times past the last keyframe give end.
		if (time <= 0)
		{
			return start;
		}
		else if (time >= times[5])
		{
			return end;
		}

		return 0;
	}
}
