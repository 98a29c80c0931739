/*
 * Builds mesh data either in code or from a whitespace-separated text stream, then turns it into a
 * Mesh. Vertex attributes are kept per name as flat float arrays sized by vertexCount, and one
 * index list at most is kept. populate uploads each attribute as a vertex buffer, then sets either
 * an index buffer or a plain vertex range on the mesh.
 */
package com.renronor.sdk.android.render;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class MeshLoader {
	public static final class TriangleIndices {
		public short[] data;
		public int stride, count, triangleCount;
		
		/**
		 * data holds count groups of stride shorts; for example count 2 and stride 3 allocate six
		 * entries.
		 */
		public TriangleIndices(int count, int stride) {
			this.count = count;
			this.stride = stride;
			data = new short[count * stride];
			triangleCount = 0;
		}
		
		public final void addTriangle(short a, short b, short c) {
			assert(stride == 3);
			data[triangleCount * 3 + 0] = a;
			data[triangleCount * 3 + 1] = b;
			data[triangleCount * 3 + 2] = c;
			triangleCount++;
		}
	}
	
	public static final class VertexData {
		public float[] data;
		public short count;
		public int size;
		public boolean dirty;
		
		public VertexData(int vertexCount, int dataSize) {
			size = dataSize;
			data = new float[vertexCount * dataSize];
			count = 0;
			dirty = false;
		}
		
		/**
		 * Returns the slot index the vertex got, so the third call returns 2, ready to pass to
		 * addTriangle.
		 */
		public final short addVertex2D(float x, float y) {
			assert(size == 2);
			data[count * 2 + 0] = x;
			data[count * 2 + 1] = y;
			return count++;
		}
		
		public final short addVertex3D(float x, float y, float z) {
			assert(size == 3);
			data[count * 3 + 0] = x;
			data[count * 3 + 1] = y;
			data[count * 3 + 2] = z;
			return count++;
		}
	}
	
	private PrimitiveMode mode;
	public int vertexCount;
	private int pending = 0;
	public HashMap<String, VertexData> attributes = new HashMap<String, VertexData>();
	public TriangleIndices indices;
	
	// Build programmatically
	public MeshLoader(PrimitiveMode mode, int vertexCount) {
		this.mode = mode;
		this.vertexCount = vertexCount;
	}
	
	// Build from a file
	public MeshLoader(InputStream i) {
		// The stream is closed after parsing, also when parsing fails; a failed close is only logged.
		Scanner s = new Scanner(i);
		try {
			parse(s);
		} finally {
			try {
				i.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Reads the primitive mode and count, then named attribute blocks and an optional "index" block
	private void parse(Scanner s) {
		// The header comes first: a PrimitiveMode constant name, then the vertex count that sizes
		// every attribute block after it.
		mode = PrimitiveMode.valueOf(s.next());
		vertexCount = Integer.parseInt(s.next());
		
		String command;
		while(s.hasNext() && (command = s.next()) != null) {
			if(command.equals("index")) {
				// An index block gives count and stride, then exactly count*stride short values; a
				// later index block replaces the earlier one.
				int count = Integer.parseInt(s.next());
				int stride = Integer.parseInt(s.next());
				TriangleIndices indices = addIndices(count, stride);
				
				for(int i = 0; i != count * stride; i++) {
					indices.data[i] = Short.parseShort(s.next());
				}
			} else if(!command.isEmpty()) {
				// Any other non-empty token is an attribute name, followed by its component size
				// and exactly vertexCount*size floats, e.g. 4 vertices of size 3 read 12 floats.
				int size = Integer.parseInt(s.next());
				VertexData data = addAttribute(command, size);
				
				for(int i = 0; i != vertexCount * size; i++) {
					data.data[i] = Float.parseFloat(s.next());
				}
			}
		}
	}
	
	public final VertexData addAttribute(String name, int size) {
		// The array is sized from the current vertexCount, so that must be set first; reusing a
		// name replaces the earlier attribute.
		VertexData data = new VertexData(vertexCount, size);
		attributes.put(name, data);
		return data;
	}
	
	public final TriangleIndices addIndices(int count, int stride) {
		TriangleIndices i = new TriangleIndices(count, stride);
		indices = i;
		return i;
	}
	
	public final Mesh createMesh(RenderContext context, Owned owner) {
		return populate(context, new Mesh(context, owner, mode));
	}
	
	public final Mesh populate(RenderContext context, Mesh mesh) {
		for(Map.Entry<String, VertexData> e : attributes.entrySet()) {
			VertexData data = e.getValue();
			// The last argument is the vertex stride in bytes, four per float component.
			mesh.bindAttribute(context.createVertexBuffer(mesh, data.data, data.size * 4), e.getKey());
		}
		
		// Without indices the mesh draws vertexCount vertices in order; with them the draw count
		// is count*stride index entries.
		if(indices == null) {
			mesh.setIndices(null, vertexCount, 0);
		} else {
			mesh.setIndices(context.createIndexBuffer(mesh, indices.data), indices.count * indices.stride, 0);
		}
		
		return mesh;
	}
}
