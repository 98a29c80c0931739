/*
 * Moves a point from a start to an end position. Horizontal motion is split into a forward axis
 * along the start-to-end line in the XZ plane and a side axis across it, each run by a
 * TrapezoidProfile, while Y follows a LinearProfile over one time unit. computePoint and
 * computeVelocity rotate the axis results back into X and Z.
 */
package com.renronor.sdk.android.render;

public abstract class PathProfile extends ProfileStep3D
{
	private boolean moving = true;
	private boolean hasVertical = true;
	private final TrapezoidProfile forwardProfile;
	private final TrapezoidProfile sideProfile;
	private final LinearProfile verticalProfile;

	private final float startX;
	private final float startY;
	private final float startZ;
	private final float cosine;
	private final float negSine;
	private final float sine;
	private final float cosineSide;
	private final float totalDuration;

	public PathProfile(float vx, float vz, float startX, float startY, float startZ, float endX,
			float endY, float endZ, float maxSpeed, float maxAcceleration)
	{
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;

		float dx = endX - startX;
		float dz = endZ - startZ;

		float D = (float) Math.hypot(dx, dz);

		// When start and end are under 0.001 apart horizontally, only Y moves, and the vertical
		// profile is kept even if Y does not change.
		if (D < 0.001f)
		{
			moving = false;
			forwardProfile = null;
			sideProfile = null;
			sine = cosine = negSine = cosineSide = 0;

			verticalProfile = new LinearProfile(startY, endY, 1)
			{
			};

			totalDuration = verticalProfile.getDuration();

			return;
		}

		if (Math.abs(endY - startY) < 0.001f)
		{
			hasVertical = false;
		}

		// Example: dx 3 and dz 4 give D 5, cosine 0.6 and sine 0.8; a start velocity of vx 1, vz 0
		// splits into forward 0.6 and side -0.8, which computeVelocity maps back to x 1, z 0.
		cosine = dx / D;
		sine = dz / D;
		negSine = -sine;
		cosineSide = cosine;

		// project the start velocity onto the path direction and its perpendicular
		final float forward = vx * cosine + vz * sine;
		final float side = vx * negSine + vz * cosineSide;

		// The forward axis runs from 0 to D; the side axis starts and ends at 0, so it only
		// absorbs the sideways start velocity by braking and coming back.
		forwardProfile = new TrapezoidProfile(forward, 0, D, maxSpeed, maxAcceleration)
		{
		};
		sideProfile = new TrapezoidProfile(side, 0, 0, maxSpeed, maxAcceleration)
		{
		};

		// The total is never below 1, the length of the vertical profile.
		totalDuration = Math.max(Math.max(forwardProfile.getDuration(), sideProfile.getDuration()), 1);

		if (hasVertical)
		{
			verticalProfile = new LinearProfile(startY, endY, 1)
			{
			};
		}
		else
		{
			verticalProfile = null;
		}
	}

	@Override
	public final float getDuration()
	{
		return totalDuration;
	}

	public final void computeVelocity(float time, float[] result)
	{
		if (moving)
		{
			float forward = forwardProfile.velocityAt(time);
			float side = sideProfile.velocityAt(time);

			result[0] = forward * cosine + side * negSine;
			result[2] = forward * sine + side * cosineSide;
		}
		else
		{
			result[0] = result[2] = 0;
		}

		result[1] = hasVertical ? verticalProfile.getSlope() : 0;
	}

	@Override
	public final void computePoint(float time, float[] result)
	{
		if (moving)
		{
			float forward = forwardProfile.positionAt(time);
			float side = sideProfile.positionAt(time);

			result[0] = startX + forward * cosine + side * negSine;
			result[2] = startZ + forward * sine + side * cosineSide;
		}
		else
		{
			result[0] = startX;
			result[2] = startZ;
		}

		result[1] = hasVertical ? verticalProfile.valueAt(time) : startY;
	}
}
