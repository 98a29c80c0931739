/*
 * Measures frame time between tick calls and labelled intervals between record calls, both in
 * seconds.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public final class StepTimer
{
	static public boolean enabled = true;

	private long startNanos;
	private long lastNanos;

	private ArrayList<String> labels = new ArrayList<String>();
	private FloatList samples = new FloatList();

	private float deltaSeconds;

	public StepTimer()
	{
		lastNanos = System.nanoTime();
		deltaSeconds = 0;
	}

	public final void tick()
	{
		long timeNanos = System.nanoTime();
		deltaSeconds = (timeNanos - lastNanos) / 1000000000.0f;
		lastNanos = timeNanos;
	}

	public final float getDelta()
	{
		return deltaSeconds;
	}

	/**
	 * Call this before the first record, since startNanos starts at zero.
	 */
	public final void reset()
	{
		startNanos = System.nanoTime();
		labels.clear();
		samples.clear();
	}

	public final void record(String label)
	{
		long timeNanos = System.nanoTime();
		if(enabled)
		{
			labels.add(label);
			// Example: two records 2 ms apart store 0.002 for the second label.
			samples.add((timeNanos - startNanos) / 1000000000.0f);
		}
		// The mark moves even while disabled, so the first interval after enabling leaves out
		// earlier time.
		startNanos = timeNanos;
	}
}
