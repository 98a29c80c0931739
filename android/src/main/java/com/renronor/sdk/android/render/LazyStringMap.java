/*
 * HashMap whose get fills a missing key by calling create and storing the result.
 */
package com.renronor.sdk.android.render;

import java.util.HashMap;

public abstract class LazyStringMap<T> extends HashMap<String, T>
{
	@Override
	public synchronized T get(final Object o)
	{
		// A key that is not a String fails this cast.
		final String key = (String) o;
		T value = super.get(key);

		if (value == null)
		{
			synchronized (this)
			{
				value = super.get(key);

				if (value == null)
				{
					value = create(key);
					put(key, value);
				}
			}
		}

		return value;
	}

	protected abstract T create(String key);
}
