/*
 * Builds each value on first request through create and returns the stored value afterwards, with
 * keys and values kept in parallel lists and searched linearly.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.List;

public abstract class LazyCache<K, V>
{
	private List<K> keys = new ArrayList<K>();
	private List<V> values = new ArrayList<V>();

	public final List<V> getValues()
	{
		return values;
	}

	protected abstract V create(K key);

	/**
	 * The whole method holds the instance lock, so other get callers never see a key added without
	 * its value.
	 */
	public final synchronized V get(K key)
	{
		int index = keys.indexOf(key);
		V value = null;

		if (index == -1)
		{
			synchronized (this)
			{
				index = keys.indexOf(key);

				if (index == -1)
				{
					value = create(key);

					keys.add(key);
					values.add(value);
				}
			}
		}

		if (value == null)
		{
			value = values.get(index);
		}

		return value;
	}
}
