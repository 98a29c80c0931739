/*
 * Owned shader input with an attribute slot, 0 by default.
 */
package com.renronor.sdk.android.render;

public abstract class ShaderAttribute extends Owned
{
	public int slot = 0;

	public ShaderAttribute(Owned owner)
	{
		super(owner);
	}
}
