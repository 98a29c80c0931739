/*
 * Owned value with a public mutable index, which subclasses such as BufferView set.
 */
package com.renronor.sdk.android.render;

public abstract class Indexed extends Owned {
	public int index;

	public Indexed(Owned owned) {
		super(owned);
	}
}
