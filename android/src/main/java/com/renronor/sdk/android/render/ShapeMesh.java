/*
 * Holds one shape's border-line geometry as flat xyz positions plus an RGBA color per vertex, and
 * turns it into LineRenderer draws over vertex buffers from a RenderContext. A shape either
 * uploads its own buffers through createBuffer, or batch packs many shapes' meshes into shared
 * buffers and gives each shape a LineRenderer over its own vertex range. Both paths end in
 * bindBuffer. baseColor must be set before setPositions, because the color array is filled from it
 * at that moment. levelOffset maps a point's floor to a vertical offset.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Point2D;

import java.util.ArrayList;
import java.util.List;

public class ShapeMesh {
    float[] positions;
    float[] colors;
    public float[] baseColor;
    int vertexCount;
    int positionLength;
    int colorLength;
    
    /**
     * Keeps the given array and derives the counts from it: an 18-float array gives 6 vertices and
     * a 24-float color array, with each vertex getting a copy of the four baseColor components.
     */
    public final void setPositions(float[] pos) {
        vertexCount = (pos.length / 3);
        positionLength = pos.length;
        positions = pos;
        colorLength = vertexCount << 2;
        colors = new float[colorLength];
        for(int i = 0; i != vertexCount; ++i){
            colors[(i<<2)] = baseColor[0];
            colors[(i<<2) + 1] = baseColor[1];
            colors[(i<<2) + 2] = baseColor[2];
            colors[(i<<2) + 3] = baseColor[3];
        }
    }

    public final LineRenderer createBuffer(RenderContext context, Owned parent) {
        return bindBuffer(context, parent, context.createVertexBuffer(parent, positions, 12),
                vertexCount, context.createVertexBuffer(parent, colors, 16), 0);
    }

    /**
     * start is the first vertex to draw within the buffers, so a shape packed after 40 vertices of
     * other shapes is bound with start 40.
     */
    public static LineRenderer bindBuffer(RenderContext context, Owned parent, ShaderAttribute positions, int vertexCount,
                                          ShaderAttribute colors, int start) {
        LineRenderer lines = new LineRenderer(context, parent);
        lines.configure(positions, MapSettings.spinSpeed, vertexCount, colors, start);
        return lines;
    }

    /**
     * Each item's lineMesh must already hold positions, and each item's lineDraw is replaced by a
     * range into its group's shared buffers. shapeCursor walks items in step with the meshes
     * collected, so this relies on groups being finished in list order with each element added
     * once.
     */
    public static List<LineRenderer> batch(final RenderContext context, final Owned parent,
                                           List<ShopShapeRenderer> items){
        return new ListTransformer<ShopShapeRenderer, LineRenderer>() {
            private ArrayList<ShapeMesh> meshes = new ArrayList<>();
            private int vertexTotal;
            private int shapeCursor = 0;
            @Override
            protected final void finishGroup(LineRenderer into) {
                int[] posOffset = new int[meshes.size()];
                int[] vertexCount = new int[meshes.size()];
                // vCursor counts position floats and cCount color floats written so far; posOffset
                // keeps each mesh's float offset, later divided by 3 to give its first vertex.
                int vCursor = 0, cCount = 0;
                // Place the data into buffers
                float[] tempVertexData = new float[vertexTotal * 3];
                float[] colorData = new float[vertexTotal << 2];
                for (int i = 0; i != meshes.size(); ++i)
                {
                    ShapeMesh mesh = meshes.get(i);
                    int vc = mesh.vertexCount,
                        pvCount = mesh.positionLength,
                        pcCount = mesh.colorLength;
                    float[] vData = mesh.positions,
                            cData = mesh.colors;

                    posOffset[i] = vCursor;
                    vertexCount[i] = vc;
                    //tempBuild vertex data
                    System.arraycopy(vData, 0, tempVertexData, vCursor, pvCount);
                    //tempBuild color data
                    System.arraycopy(cData, 0, colorData, cCount, pcCount);
                    vCursor += pvCount;
                    cCount += pcCount;
                }

                // Create the shape buffers
                ShaderAttribute buffVertex = context.createVertexBuffer(parent, tempVertexData, 12),
                buffColor = context.createVertexBuffer(parent, colorData, 16);
                // Initialize the line renderer
                into.configure(buffVertex, MapSettings.spinSpeed, vCursor / 3, buffColor, 0);
                for (int i = 0; i != meshes.size(); ++i) {
                    // Each child shares the group's two buffers and the attributes and uniforms of
                    // into, and differs only in its vertex count and start.
                    ShopShapeRenderer curChild = items.get(shapeCursor++);
                    // Create a mesh with the specific range
                    LineRenderer curLine = bindBuffer(context, parent, buffVertex, vertexCount[i], buffColor, posOffset[i] / 3);
                    // Reuse attributes
                    curLine.attributes = into.attributes;
                    curLine.uniforms = into.uniforms;
                    // Set the mesh for the child
                    curChild.lineDraw = curLine;
                }
                // Clearing lets the next group collect afresh; vertexTotal is reset separately in
                // newGroup.
                meshes.clear();
            }
            @Override
            protected final void addToGroup(ShopShapeRenderer element, LineRenderer into) { vertexTotal += element.lineMesh.vertexCount; meshes.add(element.lineMesh); }
            @Override
            protected final LineRenderer newGroup() { vertexTotal = 0; return new LineRenderer(context, parent); }
            // Four times the running vertex count is added to the candidate's position float
            // count: with vertexTotal 7000 and a mesh of 2100 floats, 28000 + 2100 reaches 30000,
            // so a new group starts.
            @Override
            protected final boolean shouldStartNewGroup(ShopShapeRenderer element) { return (vertexTotal << 2) + element.lineMesh.positionLength >= 30000;
            }
        }.transform(items);
    }

    /**
     * An unmapped floor id gives -baseScale; otherwise the offset grows with the floor's index,
     * e.g. baseScale 10 and index 2 give 20.
     */
    public static float levelOffset(MapScene map, Point2D at) {
        Integer floorIndex = map.getFloorIndexMap().get(at.getFloorId());
        return floorIndex == null ? -map.baseScale : map.baseScale * floorIndex;
    }
}
