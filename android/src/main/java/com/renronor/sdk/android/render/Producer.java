/*
 * Supplies a value on demand; BackgroundJob calls produce on a pool thread.
 */
package com.renronor.sdk.android.render;

public abstract class Producer<T>
{
	protected abstract T produce();
}
