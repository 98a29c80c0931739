/*
 * Indexed value whose constructors all lead to the private one, which builds an IntBox from the
 * size (0 when omitted), fixes offset at 0 and sets index to 3.
 */
package com.renronor.sdk.android.render;

public final class BufferView extends Indexed {
	public final int offset;

	public final IntBox textureId;

	private BufferView(Owned owner, int size, int reserved) {
		super(owner);
		this.textureId = new IntBox(size);
		this.offset = 0;
		this.index = 3;
	}

	public BufferView(Owned owner, int size) {
		this(owner, size, 0);
	}

	public BufferView(Owned owner) {
		this(owner, 0, 0);
	}
}
