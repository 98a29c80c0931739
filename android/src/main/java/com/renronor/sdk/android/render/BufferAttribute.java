package com.renronor.sdk.android.render;

import java.nio.Buffer;

public final class BufferAttribute extends ShaderAttribute
{
	/**
	 * Vertex data for this attribute, held by reference.
	 */
	public Buffer data;

	/**
	 * Set for buffers whose data is replaced after creation.
	 */
	public boolean dynamic;

	public BufferAttribute(Owned owner, Buffer d)
	{
		super(owner);
		data = d;
	}
}
