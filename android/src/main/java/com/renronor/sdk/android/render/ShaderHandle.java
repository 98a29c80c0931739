package com.renronor.sdk.android.render;

public abstract class ShaderHandle
{
	static final int STATE_MODIFIED = 2;
	// handles in this state are not overwritten by a binder
	static final int STATE_DYNAMIC  = 3;
	
	public String name;
	public ShaderDataType type;
	/**
	 * 0 is the starting state, neither modified nor dynamic.
	 */
	public int state = 0;
	
	@Override
	public String toString() 
	{
		return "ShaderHandle "+name;
	}
}
