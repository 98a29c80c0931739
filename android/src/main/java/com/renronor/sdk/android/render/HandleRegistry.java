/*
 * Maps each name to one shared Box, created holding the registry's owner, so the same name yields
 * the same box on every call.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public class HandleRegistry<T>
{
	private T owner;

	public HandleRegistry(T owner)
	{
		this.owner = owner;
	}

	private int count = 0;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Box<T>> handles = new ArrayList<Box<T>>();

	public final Box<T> getHandle(final String name)
	{
		if (names.contains(name))
		{
			return handles.get(names.indexOf(name));
		}

		Box<T> box = new Box<T>(owner);

		names.add(name);
		handles.add(box);

		count++;
		return box;
	}

	public final void updateAll()
	{
		// Resets every box's value to the owner.
		for (int i = 0; i != count; i++)
		{
			handles.get(i).setValue(owner);
		}
	}

	public final boolean isOwner(T other)
	{
		// Compares by reference, not by equals.
		if (other == owner)
		{
			return true;
		}
		return false;
	}
}
