/*
 * Kinds of value a shader handle can hold.
 */
package com.renronor.sdk.android.render;

public enum ShaderDataType
{
	FLOAT, VEC2, VEC3, VEC4, MATRIX, TEXTURE
}
