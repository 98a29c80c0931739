package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for generating GL triangle strip vertex data.
 */
public final class TriangleStrip {
    private int cursor; // current vertex
    private int leftIndex, rightIndex; // left and right outline vertices
    private float[] normal; // current normal for vertex generation
    private float lastX, lastY; // last location
    private float leftWidth, rightWidth; // widths of left and right outlines
    public static boolean enabled = false;

    public int size; // number of vertices
    public float[] positions; // final vertex positions
    public float[] directions; // per-vertex 2D direction
    public float[] normals; // normal direction of panel

    /**
     * Set the normal for this panel/strip (used for shading).
     * @param normal Unit vector representing normal.
     */
    public void setNormal(float[] normal) {
        this.normal = normal;
    }

    /**
     * Initializes vertex data for this strip. Two vertices are generated for the
     * initial location.
     * @param size Number of vertices to generate.
     * @param x X location.
     * @param y Y location.
     * @param leftOffset Center-to-left width.
     * @param rightOffset Center-to-right width.
     */
    public void init(int size, float x, float y, float leftOffset, float rightOffset) {
        this.size = size;
        cursor = 0;
        // Arrays are sized from size alone, so size must count every vertex the strip gets: 2
        // here, 2 per extend call and 2 more when smoothRight is set. Adding beyond it throws
        // ArrayIndexOutOfBoundsException. Counted this way the total is always even, which the
        // back-face flip in createStrips relies on.
        positions = new float[size*3];
        directions = new float[size<<1];
        normals = new float[size*3];
        // setNormal must run first, since addVertex reads normal[0..2]. The width offset goes into
        // the Y slot and the 2D y location into Z.
        leftIndex = addVertex(x, leftOffset, y);
        rightIndex = addVertex(x, rightOffset, y);
        lastX = x;
        lastY = y;
        leftWidth = leftOffset;
        rightWidth = rightOffset;
    }

    /**
     * Generate and add a vertex and the necessary direction and normal data.
     * @param x X location.
     * @param y Y location.
     * @param z Z location.
     * @return Index of the generated vertex.
     */
    private int addVertex(float x, float y, float z) {
        positions[cursor*3] = x;
        positions[cursor*3+1] = y;
        positions[cursor*3+2] = z;

        // Direction starts at zero; extend or smoothEnd fills it in once the next segment is
        // known.
        directions[cursor<<1] = 0;
        directions[(cursor<<1)+1] = 0;

        // Normal components are copied per vertex, so a later setNormal affects only vertices
        // added after it.
        normals[cursor*3] = normal[0];
        normals[cursor*3+1] = normal[1];
        normals[cursor*3+2] = normal[2];

        return cursor++;
    }

    private float[] scratch = new float[2];
    private float[] previousDirection = new float[2];

    /**
     * Normalizes a 2D vector in-place.
     * @param vector Input vector.
     */
    private static void normalize(float[] vector) {
        // A zero-length vector gives l = 0 and NaN components.
        float l = (float) Math.hypot(vector[0],vector[1]);
        vector[0] /= l;
        vector[1] /= l;
    }

    /**
     * Extend this strip to continue to a new point.
     * @param x X location.
     * @param y Y location.
     * @param smoothLeft If true, the previous vertices take this segment's direction;
     *                   otherwise the average of this and the prior segment's direction.
     * @param smoothRight If true, the new pair of vertices is added twice.
     */
    public void extend(float x, float y, boolean smoothLeft, boolean smoothRight) {
        float diffX, diffY;
        double d;

        // The stored direction is (lastY - y, x - lastX), the segment direction turned 90 degrees
        // counterclockwise. Example: from (0,0) to (3,4) gives d = 5 and (-0.8, 0.6).
        diffY = lastY - y;
        diffX = x - lastX;

        d = Math.sqrt(diffY*diffY + diffX*diffX);
        // For points closer than 0.001 the vector is divided by 1, so it stays near zero rather
        // than being scaled to unit length.
        if (d < 0.001) {
            d = 1;
        }

        diffY /= d;
        diffX /= d;

        // The direction goes to the pair added before this call, at the segment's start; the pair
        // added below waits for the next call.
        if (smoothLeft) {
            directions[leftIndex << 1] = diffY;
            directions[(leftIndex << 1) + 1] = diffX;
            directions[rightIndex << 1] = diffY;
            directions[(rightIndex << 1) + 1] = diffX;
        } else {
            // On the first call previousDirection is still (0,0), so the average is half this
            // segment's direction and normalizes back to it. Opposite directions average to zero
            // and come out as NaN.
            scratch[0] = (previousDirection[0] + diffY) / 2;
            scratch[1] = (previousDirection[1] + diffX) / 2;

            normalize(scratch);

            directions[leftIndex << 1] = scratch[0];
            directions[(leftIndex << 1) + 1] = scratch[1];
            directions[rightIndex << 1] = scratch[0];
            directions[(rightIndex << 1) + 1] = scratch[1];
        }

        leftIndex = addVertex(x,leftWidth,y);
        rightIndex = addVertex(x,rightWidth,y);

        if (smoothRight) {
            // The indices move to the second copy, so later calls write a direction only to it.
            leftIndex = addVertex(x, leftWidth, y);
            rightIndex = addVertex(x, rightWidth, y);
        }

        lastX = x;
        lastY = y;

        // Kept for the next extend's average and for smoothEnd.
        previousDirection[0] = diffY;
        previousDirection[1] = diffX;
    }

    /**
     * Ends this strip (joining with the start).
     * @param smoothLeft If true, the last vertices take the last segment's direction;
     *                   otherwise the direction is averaged with the start's, and the
     *                   first vertices are updated too.
     */
    public void smoothEnd(boolean smoothLeft) {
        if (!smoothLeft) {
            // Slots 0 to 3 are the directions of the two vertices added by init.
            scratch[0] = (previousDirection[0] + directions[0]) / 2;
            scratch[1] = (previousDirection[1] + directions[1]) / 2;

            normalize(scratch);

            directions[leftIndex<<1] = scratch[0];
            directions[(leftIndex<<1) + 1] = scratch[1];
            directions[rightIndex<<1] = scratch[0];
            directions[(rightIndex<<1) + 1] = scratch[1];
            directions[0] = scratch[0];
            directions[1] = scratch[1];
            directions[2] = scratch[0];
            directions[3] = scratch[1];
        } else {
            directions[leftIndex<<1] = previousDirection[0];
            directions[(leftIndex<<1) + 1] = previousDirection[1];
            directions[rightIndex<<1] = previousDirection[0];
            directions[(rightIndex<<1) + 1] = previousDirection[1];
        }
    }

    /**
     * Creates a triangle strip {@link Mesh} bound to the given vertex attributes.
     * Helper utility for the OpenGL ES renderer.
     * @param context Render context.
     * @param manager Resource manager.
     * @param vPosition Position vertex attribute.
     * @param vNormal Normal vertex attribute.
     * @param vPick Pick vertex attribute.
     * @param count Number of vertices.
     * @param start Unused; the mesh always starts at vertex 0.
     * @return OpenGL ES {@link Mesh} object.
     */
    public static Mesh createStrip(RenderContext context,
                                   Owned manager,
                                   ShaderAttribute vPosition,
                                   ShaderAttribute vNormal,
                                   ShaderAttribute vPick,
                                   int count, int start) {
        // The start argument is ignored; drawing always begins at vertex 0.
        return configure(new Mesh(context,manager,PrimitiveMode.TRIANGLE_STRIP),
                         vPosition,vNormal,vPick,count,0);

    }

    /**
     * Creates a triangle strip {@link Mesh} sharing already bound attributes.
     * @param context Render context.
     * @param manager Resource manager.
     * @param uniforms Attributes to share.
     * @param count Number of vertices.
     * @param start Start vertex index.
     * @return The new mesh.
     */
    public static Mesh createWithUniforms(RenderContext context,
                                          Owned manager,
                                          AttributeBinder uniforms,
                                          int count, int start) {
        Mesh mesh = new Mesh(context,manager,PrimitiveMode.TRIANGLE_STRIP);

        mesh.attributes = uniforms;

        mesh.setIndices(null,count,start);

        return mesh;
    }

    /**
     * Utility to configure a mesh as a triangle strip.
     * @param mesh Input mesh.
     * @param vPosition Position vertex attribute.
     * @param vNormal Normal vertex attribute.
     * @param vPick Pick vertex attribute.
     * @param count Number of vertices.
     * @param start Start vertex index.
     * @return Configured mesh.
     */
    public static Mesh configure(Mesh mesh,
                                 ShaderAttribute vPosition,
                                 ShaderAttribute vNormal,
                                 ShaderAttribute vPick,
                                 int count, int start) {
        mesh.bindAttribute(vPosition,"vPosition");
        mesh.bindAttribute(vNormal,"vNormal");
        mesh.bindAttribute(vPick,"vPick");

        mesh.setIndices(null,count,start);

        return mesh;
    }

    /**
     * Transforms a set of strips into a smaller number of combined meshes. A new
     * mesh is started when the vertex data of a group would reach its size limit.
     * Each input shape gets its own draw mesh sharing the combined vertex data.
     * Helper utility for the OpenGL ES renderer.
     * @param context Render context.
     * @param manager Resource manager.
     * @param shapes Input strips.
     * @return Set of meshes corresponding to combined input strips.
     */
    @SuppressWarnings("unchecked")
    public static List<Mesh> createStrips(RenderContext context,
                                          Owned manager,
                                          List<ShopShapeRenderer> shapes) {
        return new ListTransformer() {
            private int vertexMultiplier = 1;
            private boolean includeBackfaces = false;

            private ArrayList<TriangleStrip> strips = new ArrayList<>();
            private int vertexTotal;
            private int shapeIndex = 0;

            @Override
            protected void addToGroup(Object input, Object group) {
                TriangleStrip strip = ((ShopShapeRenderer) input).outlineMesh;
                // Reserves 6 vertices per strip although finishGroup writes 2, so the arrays
                // always have room.
                vertexTotal += 6 + strip.size*vertexMultiplier;
                strips.add(strip);
            }

            @Override
            protected boolean shouldStartNewGroup(Object input) {
                TriangleStrip strip = ((ShopShapeRenderer)input).outlineMesh;

                // Compares position floats (3 per vertex) against 30000, about 10000 vertices per
                // group. Example: with vertexTotal 9000, a strip of 998 vertices gives 2994 + 6 +
                // 27000 = 30000 and starts a new group.
                if (strip.size*3 + 6 + vertexTotal*3 >= 30000) {
                    return true;
                }

                return false;
            }

            @Override
            protected Object newGroup() {
                vertexTotal = 0;

                return new Mesh(context,manager,PrimitiveMode.TRIANGLE_STRIP);
            }

            @Override
            protected void finishGroup(Object group) {
                Mesh dest = (Mesh) group;
                int[] indices = new int[strips.size()];
                int[] lengths = new int[strips.size()];

                // The arrays hold vertexTotal*vertexMultiplier vertices; includeBackfaces writes
                // each strip twice, so it needs a vertexMultiplier of 2.
                float[] positions = new float[vertexTotal*3*vertexMultiplier];
                float[] directions = new float[(vertexTotal<<1)*vertexMultiplier];
                float[] normals = new float[vertexTotal*3*vertexMultiplier];

                float[] stripPositions;
                float[] stripDirections;
                float[] stripNormals;

                int cursor = 0;

                TriangleStrip strip;

                for (int i=0;i!=strips.size();++i) {
                    strip = strips.get(i);
                    int nextCursor;

                    stripPositions = strip.positions;
                    stripDirections = strip.directions;
                    stripNormals = strip.normals;

                    // Layout per strip: a copy of its first vertex, its vertices, the back-face
                    // copy if enabled, then a copy of its last vertex. The repeated vertices make
                    // zero-area triangles where strips meet in the combined mesh.
                    indices[i] = cursor;

                    // Counts both copied ends; the draw mesh made below drops them again with
                    // lengths[i]-2 from indices[i]+1.
                    lengths[i] = strip.size*vertexMultiplier+2;

                    // Repeat first and last elements of strip to indicate
                    // a degenerate triangle (of zero area, and thus not rendered)

                    positions[cursor*3] = stripPositions[0];
                    positions[cursor*3+1] = stripPositions[1];
                    positions[cursor*3+2] = stripPositions[2];

                    directions[cursor<<1] = stripDirections[0];
                    directions[(cursor<<1)+1] = stripDirections[1];

                    normals[cursor*3] = stripNormals[0];
                    normals[cursor*3+1] = stripNormals[1];
                    normals[cursor*3+2] = stripNormals[2];

                    ++cursor;

                    System.arraycopy(stripPositions,0,positions,cursor*3,strip.size*3);
                    System.arraycopy(stripDirections,0,directions,cursor<<1,strip.size<<1);
                    System.arraycopy(stripNormals,0,normals,(cursor)*3,strip.size*3);
                    cursor+= strip.size;

                    if (includeBackfaces) {
                        nextCursor = cursor+strip.size;

                        System.arraycopy(stripPositions,0,positions,cursor*3,strip.size*3);
                        System.arraycopy(stripDirections,0,directions,cursor<<1,strip.size<<1);
                        System.arraycopy(stripNormals,0,normals,(cursor)*3,strip.size*3);

                        // Flip triangles

                        for (int j=cursor*3;j!=nextCursor*3;j+= 6) {
                            float t1, t2,t3;

                            t1 = positions[j];
                            t2 = positions[j+1];
                            t3 = positions[j+2];

                            positions[j] = positions[j+3];
                            positions[j+1] = positions[j+1+3];
                            positions[j+2] = positions[j+2+3];

                            positions[j+3] = t1;
                            positions[j+1+3] = t2;
                            positions[j+2+3] = t3;
                        }

                        // Flip vertex shift directions

                        for (int j= cursor << 1;j!=nextCursor<<1;j+= 2) {
                            directions[j] = -directions[j];
                            directions[j+1] = -directions[j+1];
                        }

                        cursor = nextCursor;
                    }

                    // With vertexMultiplier 1 this is the strip's last vertex.
                    positions[cursor*3] = stripPositions[(stripPositions.length-3*vertexMultiplier)];
                    positions[cursor*3+1] = stripPositions[(stripPositions.length+1-3*vertexMultiplier)];
                    positions[cursor*3+2] = stripPositions[(stripPositions.length+2-3*vertexMultiplier)];

                    directions[cursor<<1] = stripDirections[(stripDirections.length-2*vertexMultiplier)];
                    directions[(cursor<<1)+1] = stripDirections[(stripDirections.length+1-2*vertexMultiplier)];

                    normals[cursor*3] = stripNormals[(stripNormals.length-3*vertexMultiplier)];
                    normals[cursor*3+1] = stripNormals[(stripNormals.length+1-3*vertexMultiplier)];
                    normals[cursor*3+2] = stripNormals[(stripNormals.length+2-3*vertexMultiplier)];

                    ++cursor;
                }

                // The combined mesh skips the very first and last copies (start 1, count
                // cursor-2). Directions feed vNormal and the per-vertex normals feed vPick.
                AttributeBinder uniforms = TriangleStrip.configure(dest,
                        context.createVertexBuffer(manager,
                                                   positions,12),
                        context.createVertexBuffer(manager,
                                                   directions,8),
                        context.createVertexBuffer(manager,
                                                   normals,12),
                                                   cursor-2,1).attributes;

                // Draw meshes go to shapes in input order through the shape counter, which runs
                // across groups, so strips must be grouped in the same order as shapes.
                for (int i=0;i!=strips.size();++i) {
                    shapes.get(shapeIndex++).outlineDraw =
                            createWithUniforms(context,manager,uniforms,lengths[i]-2,indices[i]+1);
                }

                // Clearing here, with vertexTotal reset in newGroup, starts the next group empty.
                strips.clear();
            }
        }.transform(shapes);
    }
}
