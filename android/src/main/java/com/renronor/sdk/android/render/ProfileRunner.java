/*
 * Drives a list of ProfileSteps once per frame, starting, advancing and removing each by elapsed
 * frame time, and sets running when anything happened in the frame.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ProfileRunner
{
	private List<ProfileStep> steps = new LinkedList<ProfileStep>();
	public boolean running = true;
	private Renderer listener;

	public final void setListener(final Renderer listener)
	{
		this.listener = listener;
	}

	public final void addStep(ProfileStep profile)
	{
		synchronized (steps)
		{
			// Removing first moves a re-added step to the end rather than listing it twice.
			steps.remove(profile);
			steps.add(profile);

			if (listener != null)
			{
				listener.resetFrame();
			}
		}
	}

	public final void update(final GlRenderer renderer)
	{
		final float delta = renderer.getFrameDelta();

		running = false;

		if (steps.isEmpty())
		{
			return;
		}

		final List<ProfileStep> toRemove = new ArrayList<ProfileStep>();

		synchronized (steps)
		{
			for (final ProfileStep step : steps)
			{
				// A step's first update only starts it, without advancing it or counting time.
				if (!step.started)
				{
					step.started = true;
					step.onStart();
					running = true;
					continue;
				}

				// Example: duration 1 and delta 0.4 advance with 0, 0.4, 0.8, then 1 clamped from
				// 1.2, where the step ends and is removed; a zero duration gives NaN and ends at
				// once.
				float progress = step.elapsed / step.duration;
				if (progress > 1)
				{
					progress = 1;
				}

				running |= step.advance(progress);

				if (step.elapsed >= step.duration)
				{
					step.onEnd();
					toRemove.add(step);
					running = true;
				}

				step.elapsed += delta;
			}

			for (ProfileStep s : toRemove)
			{
				steps.remove(s);
			}
		}
	}
}
