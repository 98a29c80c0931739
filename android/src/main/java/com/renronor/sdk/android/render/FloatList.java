/*
 * Growable array of primitive floats whose serialization writes only the used elements.
 */
package com.renronor.sdk.android.render;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class FloatList implements Serializable
{
	private static int DEFAULT_CAPACITY = 10;

	private float[] data;
	private int size;

	public FloatList()
	{
		this(DEFAULT_CAPACITY);
	}

	private FloatList(int aCapacity)
	{
		if (aCapacity < 0)
		{
			throw new IllegalArgumentException(
					new StringBuilder().append("Capacity can't be negative: ").append(aCapacity).toString());
		}

		data = new float[aCapacity];
		size = 0;
	}

	public final void add(float aElement)
	{
		int newSize = size + 1;

		if (newSize > data.length)
		{
			// Grows by half plus one, so capacity goes from 10 to 16 to 25.
			int newCapacity = ((data.length * 3) >> 1) + 1;

			if (newCapacity < newSize)
			{
				newCapacity = newSize;
			}

			float[] oldData = data;

			data = new float[newCapacity];
			System.arraycopy(oldData, 0, data, 0, size);
		}

		data[size++] = aElement;
	}

	public final void clear()
	{
		// Keeps the array, so later adds reuse its capacity.
		size = 0;
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		// The default write includes size, which tells readObject how many floats follow the
		// capacity.
		s.defaultWriteObject();
		s.writeInt(data.length);

		for (int i = 0; i < size; i++)
		{
			s.writeFloat(data[i]);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		s.defaultReadObject();
		// Reads in the same order as writeObject: size, then capacity, then size floats.
		data = new float[s.readInt()];

		for (int i = 0; i < size; i++)
		{
			data[i] = s.readFloat();
		}
	}
}
