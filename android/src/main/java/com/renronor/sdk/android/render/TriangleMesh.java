/*
 * Builds one indexed triangle mesh in memory. allocate sizes the arrays, addVertex writes a
 * position and copies the current three-component color, and addTriangle stores three short
 * indices; setColor must come before the first addVertex. bindArrays attaches positions as
 * vPosition, colors as vPick and an index range to a Mesh. batch packs many shapes' fill meshes
 * into shared buffers and gives each shape a Mesh over its own index slice.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.List;

public final class TriangleMesh  {
    /**
     * vertexIndex counts vertices, vertexCursor position floats, and indexCursor indices.
     */
    private int vertexIndex;
    private int indexCursor;
    private int vertexCursor;
    public float[] positions, colors;
    public short[] indices;
    public int positionLength, indexCount;
    private float[] color;

    public final void setColor(float[] c) { color = c; }

    /**
     * Resets every cursor, so the mesh is rebuilt from scratch; colors hold three floats per
     * vertex, like positions. Adding more vertices or triangles than sized throws
     * ArrayIndexOutOfBoundsException, and adding fewer leaves zeros at the end.
     */
    public final void allocate(int vertexCount, int indexCount) {
        positionLength = vertexCount * 3;
        this.indexCount = indexCount;
        vertexIndex = indexCursor = vertexCursor = 0;
        positions = new float[positionLength];
        colors = new float[positionLength];
        indices = new short[indexCount];
    }

    /**
     * Returns the new vertex's index, the number addTriangle expects.
     */
    public final int addVertex(float x, float y, float z) {
        positions[vertexCursor] = x;
        positions[vertexCursor + 1] = y;
        positions[vertexCursor + 2] = z;
        colors[vertexCursor] = color[0];
        colors[vertexCursor + 1] = color[1];
        colors[vertexCursor + 2] = color[2];
        vertexCursor += 3;
        return vertexIndex++;
    }

    /**
     * Indices are cast to short, so vertex numbers above 32767 wrap.
     */
    public final void addTriangle(int v1, int v2, int v3) {
        indices[indexCursor] = (short) v1;
        indices[indexCursor + 1] = (short) v2;
        indices[indexCursor + 2] = (short) v3;
        indexCursor += 3;
    }

    public static Mesh bindArrays(Mesh mesh, ShaderAttribute vertexAttribute, ShaderAttribute colorAttribute, ShaderAttribute indexAttribute, int indexCount, int indexOffset) {
        mesh.bindAttribute(vertexAttribute, "vPosition");
        mesh.bindAttribute(colorAttribute, "vPick");
        mesh.setIndices(indexAttribute, indexCount, indexOffset);
        return mesh;
    }

    public static List<Mesh> batch(final RenderContext context, final Owned parent, List<ShopShapeRenderer> items) {
        return new ListTransformer<ShopShapeRenderer, Mesh>() {
            // vertexTotal counts position floats, not vertices, and both totals are reset in
            // newGroup.
            private int vertexTotal, indexTotal;
            private ArrayList<TriangleMesh> meshes = new ArrayList<>();
            private int shapeCursor = 0;
            @Override
            protected final void finishGroup(Mesh into) {
                // posOffset is in floats, while indexOffset and indexCount are in indices within
                // the group's shared index buffer.
                int[] posOffset = new int[meshes.size()];
                int[] indexOffset = new int[meshes.size()];
                int[] indexCount = new int[meshes.size()];
                int vCursor = 0, iCursor = 0;
                // Place the data into buffers
                float[] tempVertexData = new float[vertexTotal];
                float[] colorData = new float[vertexTotal];
                short[] tempIndexData = new short[indexTotal];
                for(int i = 0; i != meshes.size(); ++i) {
                    TriangleMesh mesh = meshes.get(i);
                    int pvCount = mesh.positionLength, pvIndeces = mesh.indexCount;
                    float[] vData = mesh.positions, cData = mesh.colors;
                    short[] iData = mesh.indices;
                    posOffset[i] = vCursor;
                    indexOffset[i] = iCursor;
                    indexCount[i] = mesh.indexCount;
                    //tempBuild vertex data
                    System.arraycopy(vData, 0, tempVertexData, vCursor, pvCount);
                    //tempBuild color data
                    System.arraycopy(cData, 0, colorData, vCursor, pvCount);
                    vCursor += pvCount;
                    // Shift the indices by the vertices already in the buffer
                    for(int ii = 0; ii != pvIndeces; ++ii)
                        tempIndexData[iCursor++] = (short)(iData[ii] + (posOffset[i] / 3));
                }

                // Create the shape buffers
                ShaderAttribute buffVertex = context.createVertexBuffer(parent, tempVertexData, 12),
                        buffColor = context.createVertexBuffer(parent, colorData, 12),
                        buffIndex = context.createIndexBuffer(parent, tempIndexData);
                // into draws the whole group; each child Mesh reuses its attributes and draws only
                // its own slice, from indexOffset[i] for indexCount[i] indices.
                Mesh knownFormat = bindArrays(into, buffVertex, buffColor, buffIndex, iCursor, 0);
                for(int i = 0; i != meshes.size(); ++i) {
                    ShopShapeRenderer curChild = items.get(shapeCursor++);
                    // Create a mesh with the specific range
                    Mesh cur = new Mesh(context, parent, PrimitiveMode.TRIANGLES);
                    // Reuse attributes
                    cur.attributes = knownFormat.attributes;
                    // Set the indices
                    cur.setIndices(buffIndex, indexCount[i], indexOffset[i]);
                    // Set the mesh for the child
                    curChild.fillDraw = cur;
                }
                // Clearing lets the next group collect afresh; shapeCursor keeps running across
                // groups, so items must reach finishGroup in list order.
                meshes.clear();
            }

            @Override
            protected final void addToGroup(ShopShapeRenderer element, Mesh into) {
                vertexTotal += element.fillMesh.positionLength;
                indexTotal += element.fillMesh.indexCount;
                meshes.add(element.fillMesh);
            }
            @Override
            protected final Mesh newGroup() { vertexTotal = 0; indexTotal = 0; return new Mesh(context, parent, PrimitiveMode.TRIANGLES); }
            @Override
            protected final boolean shouldStartNewGroup(ShopShapeRenderer element) {
                // Either total reaching 30000 starts a new group: 29000 floats so far plus a mesh
                // of 1200 gives 30200.
                boolean verticesBig = vertexTotal + element.fillMesh.positionLength >= 30000,
                        indicesBig = indexTotal + element.fillMesh.indexCount >= 30000;
                return verticesBig || indicesBig;
            }
        }.transform(items);
    }
}
