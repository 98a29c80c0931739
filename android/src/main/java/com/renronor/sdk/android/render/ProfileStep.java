/*
 * Timed step whose started flag and elapsed time ProfileRunner updates; advance returns whether to
 * keep the runner running.
 */
package com.renronor.sdk.android.render;

public abstract class ProfileStep
{
	float duration;
	float elapsed = 0;

	boolean started = false;

	public ProfileStep(float duration)
	{
		super();
		this.duration = duration;
	}

	public void onStart()
	{
	}

	public abstract boolean advance(float progress);

	public void onEnd()
	{
	}
}
