/*
 * Shader handle with an integer location, set together with name and type.
 */
package com.renronor.sdk.android.render;

public final class IndexedShaderHandle extends ShaderHandle
{
	public int location;

	public IndexedShaderHandle(String name, ShaderDataType type, int location)
	{
		this.name = name;
		this.type = type;
		this.location = location;
	}
}
