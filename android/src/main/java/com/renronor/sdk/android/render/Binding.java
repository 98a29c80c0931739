/*
 * Keeps values keyed by registry handle boxes in two parallel lists with the same indexes, and
 * hands each pair to the subclass's applyValue when applied. Names resolve to boxes through the
 * shared registry, so binders on one registry agree on their handles.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public abstract class Binding<T>
{
	private HandleRegistry<ShaderHandle> registry;

	public Binding(HandleRegistry<ShaderHandle> registry)
	{
		this.registry = registry;
	}

	private int count = 0;

	private ArrayList<Box<ShaderHandle>> handles = null;
	private ArrayList<T> values = null;

	protected abstract void applyValue(T value, ShaderHandle handle);

	public final Binding<T> bind(T value, final String name)
	{
		bindHandle(value, registry.getHandle(name));
		return this;
	}

	private Binding<T> bindHandle(T value, Box<ShaderHandle> box)
	{
		// Binding a box that is already bound replaces its value in place, keeping its position
		// and the count.
		if (handles != null && handles.contains(box))
		{
			int i = handles.indexOf(box);
			values.set(i, value);
		}
		else
		{
			if (handles == null)
			{
				handles = new ArrayList<Box<ShaderHandle>>();
				values = new ArrayList<T>();
			}

			handles.add(box);
			values.add(value);
			count++;
		}

		return this;
	}

	public void copyFrom(Binding<T> b)
	{
		if (b == null || b.count == 0)
		{
			return;
		}

		// Entries from b are added in b's order; ones already held here keep their slot but take
		// b's value.
		for (int i = 0; i != b.count; i++)
		{
			bindHandle(b.values.get(i), b.handles.get(i));
		}
	}

	public final void applyAll()
	{
		if (values == null || values.isEmpty())
		{
			return;
		}

		for (int i = 0; i != count; i++)
		{
			applyValue(values.get(i), handles.get(i).getValue());
		}
	}

	public final void applyAllWithState(final int state)
	{
		if (values == null || values.isEmpty())
		{
			return;
		}

		for (int i = 0; i != count; i++)
		{
			// The box is read at apply time, so a registry updateAll takes effect here without
			// rebinding.
			final ShaderHandle handle = handles.get(i).getValue();

			applyValue(values.get(i), handle);
			// State is written after applyValue, so the subclass still sees the handle's earlier
			// state.
			handle.state = state;
		}
	}

	public final T getValue(final String propertyName)
	{
		if (count == 0)
		{
			return null;
		}

		// getHandle registers an unknown name, so asking for a new name adds a box to the
		// registry.
		final Box<ShaderHandle> handle = registry.getHandle(propertyName);
		int index = handles.indexOf(handle);

		if (index != -1)
		{
			return values.get(index);
		}

		return null;
	}

	public void clear()
	{
		count = 0;

		if (handles != null)
		{
			handles.clear();
			values.clear();
		}
	}

	public final void trimToSize()
	{
		if (handles != null)
		{
			handles.trimToSize();
			values.trimToSize();
		}
	}
}
