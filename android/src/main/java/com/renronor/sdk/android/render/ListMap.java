/*
 * Small map kept as parallel key and value lists searched linearly, so entries keep insertion
 * order.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public final class ListMap<K, V>
{
	private int size = 0;
	private ArrayList<K> keys = new ArrayList<K>();
	private ArrayList<V> values = new ArrayList<V>();

	public final void clear()
	{
		size = 0;
		keys.clear();
		values.clear();
	}

	public final V get(K key)
	{
		for (int i = 0; i != size; i++)
		{
			// Stored keys must not be null, since each lookup calls equals on them.
			if (keys.get(i).equals(key))
				return values.get(i);
		}

		return null;
	}

	public final void put(K key, V value)
	{
		for (int i = 0; i != size; i++)
		{
			if (keys.get(i).equals(key))
			{
				values.set(i, value);
				return;
			}
		}

		size++;
		keys.add(key);
		values.add(value);
	}

	public final V remove(K key)
	{
		for (int i = 0; i != size; i++)
		{
			if (keys.get(i).equals(key))
			{
				V value = values.get(i);

				size--;
				// Later entries shift down one place.
				keys.remove(i);
				values.remove(i);
				return value;
			}
		}

		return null;
	}
}
