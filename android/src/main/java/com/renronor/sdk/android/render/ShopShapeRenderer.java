/*
 * Builds the render data for one map shop. The constructor registers the shape, takes a pick
 * color, chooses heights and a fill color from the shop's shape type and keeps the shape's
 * triangulation. buildMesh turns that into a filled TriangleMesh, a TriangleStrip outline and a
 * ShapeMesh of border lines; createBuffers uploads them (or the batch helpers do it for many
 * shapes), and drawShape wraps the uploaded meshes into render passes and drops the CPU data. The
 * order matters, because each step reads what the previous one left and buildMesh and drawShape
 * clear what they used. applyParams skips shops whose floor is switched off in the shared
 * ViewState.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.PON;
import com.renronor.model.map.POP;
import com.renronor.model.map.Path;
import com.renronor.model.map.Shop;
import com.renronor.model.map.type.ShapeType;
import com.renronor.model.map.type.ShopType;
import com.renronor.model3d.AABB;
import com.renronor.model3d.ShopShape;
import com.renronor.model3d.triangulation.Triangle;
import com.renronor.model3d.triangulation.Vertex;

import java.util.ArrayList;

public class ShopShapeRenderer extends SceneNode {
    public final Shop shop;
    /**
     * Set from the shape's triangles at construction and kept after buildMesh nulls them, so later
     * steps test this instead.
     */
    public final boolean hasTriangles;
    public ShopShape shape;
    public final AABB bounds;
    public final ArrayList<Path> paths = new ArrayList<>();
    public final ArrayList<POP> pops = new ArrayList<>();
    public final ArrayList<PON> pons = new ArrayList<>();
    public final int viewLevel;
    public TriangleStrip outlineMesh = null;
    public TriangleMesh fillMesh = null;
    public ShapeMesh lineMesh = null;
    public static float[] dashPattern = new float[]{2f,3f};
    private MapScene map;
    public final float elevation;
    public final float depth;
    public Mesh fillDraw = null;
    public Mesh outlineDraw = null;
    public Mesh lineDraw = null;
    public ShaderValue colorUniform;
    public ShaderValue pickUniform;
    public ScreenSizeNode logoNode = null;
    public ScreenSizeNode labelNode = null;
    private ArrayList<Vertex> vertices;
    private ArrayList<Triangle> triangles;
    private float[] angles;
    private static float[] whiteColor = new float[]{1f,1f,1f,1f};
    public static final class DrawMode {
        public static final int FILL = 1, OUTLINE = 2;
        private static final int[] VALUES = new int[] {
                FILL, OUTLINE
        };
        /**
         * Returns a copy, so callers cannot change VALUES.
         */
        public static int[] copyValues() {
            return VALUES.clone();
        }
    };
    /**
     * Read by buildMesh: in OUTLINE mode pathway shapes lay their fill at the high height, in FILL
     * mode at the low one.
     */
    public static int drawMode = DrawMode.FILL;
    /** Strength of the directional light on the shop shader (cPower). */
    public static float lightPower = 0.4f;
    /** GLES major version; with 2 the floor binds its shift matrix as cMatrixWVP. */
    public static int glVersion = 2;
    private static float[] borderColor = {0.5f, 0.0f, 0.5f, 1f};
    /**
     * Pairs by position with MapSettings.floorPalette: a match at index i selects floorPalette[i].
     */
    private static int[] shopTypeIds = new int[] { 1, 80, 109, 169, 134, 144, 191, 208, 160, 238, 612};
    private static int shopTypeCount = shopTypeIds.length;

    public ShopShapeRenderer(MapScene ms, FloorLayer parent, Shop shop, float elevation, ShopShape shape) {
        super(parent, shop.getNm());
        // Registration into the shared map, keyed by shop, happens under a lock on that map.
        synchronized (ms.shopShapes) {
            ms.shopShapes.put(shop, this);
        }
        map = ms;
        this.shop = shop;
        // The allocated pick id becomes one color shared by the pick uniform, the fill mesh's
        // per-vertex data (bound as vPick) and the outline mesh's normal.
        float[] pickColor = PickColorRegistry.toColorFloats(ms.pickRegistry.allocateId(ShopShapeRenderer.class, this));
        pickUniform = new ShaderValue(pickColor);
        viewLevel = shop.getViewLevel();
        // Background and empty shapes sit fontSize below the given elevation with depth at it;
        // other shapes start 1 above it and reach baseHeight above it.
        if(shop.getT() == ShapeType.BG.getValue() || shop.getT() == ShapeType.EMPTY.getValue()) {
            this.elevation = elevation -  MapSettings.fontSize;
            this.depth = elevation;
        } else {
            this.elevation = elevation + 1.0f;
            this.depth = elevation + MapSettings.baseHeight;
        }
        if (shop.getT() == ShapeType.EMPTY.getValue())
            name = "EMPTY";
        this.shape = shape;
        bounds = shape.aabb;
        shape.isValid();
        vertices = shape.vertices;
        angles = shape.angles;
        triangles = shape.triangles;
        fillMesh = new TriangleMesh();
        fillMesh.setColor(pickColor);
        outlineMesh = new TriangleStrip();
        outlineMesh.setNormal(pickColor);
        lineMesh = new ShapeMesh();
        lineMesh.baseColor = borderColor;
        if(shop.getT() == ShapeType.STR.getValue() || shop.getT() == ShapeType.REGION.getValue()) {
            setColor(whiteColor);
            ShopType cat = null;
            // With a root type found, only an exact id match picks a palette entry. Otherwise the
            // raw type is compared with >=, and since later indices overwrite earlier ones, the
            // last matching index in array order wins. With no match the color stays white.
            if ((cat =  ShopType.findRootShopType(ShopType.findShopType(shop.getType()))) != null) {
                int rc = cat.getId();
                for(int i = 0; i != shopTypeCount; ++i){
                    if(rc == shopTypeIds[i])
                        setColor(MapSettings.floorPalette[i]);
                }
            } else {
                int rc = shop.getType();
                for (int i = 0; i != shopTypeCount; ++i) {
                    if (rc >= shopTypeIds[i]) {
                        setColor(MapSettings.floorPalette[i]);
                    }
                }
            }
            // An explicit hex color overrides the palette, with or without an alpha byte. If the
            // string is not hex, the palette color stays.
            if(shop.getColor() != null) {
                try {
                    int co = Integer.parseUnsignedInt(shop.getColor(), 16);
                    // Colours without an alpha part become fully opaque
                    if (shop.getColor().length() <= 6)
                        co -= 0x1000000;
                    setColor(Color.fromArgb(co));
                } catch (NumberFormatException nfe) { }
            }
        } else if(shop.getT() == ShapeType.DSBLD.getValue()){
            setColor(MapSettings.highlightColor);
        } else if(shop.getT() == ShapeType.EMPTY.getValue()) {
            setColor(MapSettings.accentColor);
        } else if(shop.getT() == ShapeType.BG.getValue()) {
            setColor(MapSettings.accentColor);
        } else {
            setColor(whiteColor);
        }
        // setPositions reads baseColor only when buildMesh runs, so the border lines take this
        // color.
        lineMesh.baseColor = MapSettings.selectionColor;
        hasTriangles = triangles != null;
    }

    /**
     * Returns at once when the shape has no triangles, and also on a second call, since the first
     * one nulls triangles. low and high are the bottom and top heights; elevated, combined with
     * the EMPTY type, sets the direction in which the outline is walked.
     */
    public final void buildMesh(boolean elevated, float low, float high) {
        if (triangles == null)
            return;
        int vCount = vertices.size();
        fillMesh.allocate(vCount, triangles.size() * 3);
        boolean isNonpathway = (shop.getT() == ShapeType.EMPTY.getValue() || shop.getT() == ShapeType.BG.getValue());
        float base = low;
        if(!isNonpathway) {
            switch (drawMode) {
                case DrawMode.FILL: base = low; break;
                case DrawMode.OUTLINE: base = high; break;
            }
        }
        for (Vertex v: vertices) {
            fillMesh.addVertex(v.x, base, v.y);
        }
        // Triangles go in as v1, v3, v2, which reverses the triangulation's winding. The ids are
        // used as indices, so each Vertex id must equal its position in vertices, matching the
        // order of addVertex above.
        for(Triangle tri : triangles) {
            fillMesh.addTriangle(tri.v1.id, tri.v3.id, tri.v2.id);
        }
        // Elevated non-empty shapes and non-elevated empty shapes walk reversed, starting from the
        // last vertex.
        boolean reversed = (elevated ^ shop.getT() == ShapeType.EMPTY.getValue());
        int idx0 = reversed ? vCount - 1 : 0;

        int sharpCount = 0;
        boolean[] edgeSharp = new boolean[angles.length];
        // A corner is sharp when its angle's magnitude exceeds 0.5; the start corner idx0 is kept
        // out of sharpCount because smoothEnd handles it.
        for(int i = 0; i != angles.length; ++i) {
            if(Math.abs(angles[i]) > 0.5f) {
                if (idx0 != i)
                    ++sharpCount;
                edgeSharp[i] = true;
            } else {
                edgeSharp[i] = false;
            }
        }
        Vertex v = vertices.get(idx0);
        boolean before = true;
        // Two entries per outline point, with vCount + 1 points because the ring closes back on
        // idx0, plus two per sharp corner other than idx0: 4 vertices with one such corner give 10
        // + 2 = 12.
        int count = (1 + vCount) << 1;
        count += (sharpCount << 1);
        outlineMesh.init(count, v.x, v.y, low, high);
        // Add the vertices, excluding the origin vertex. Perform sharpness detection and transformation.
        for (int i = 0; i != vCount - 1; i++) {
            int idx = reversed ? i : ((vCount - i) - 1);
            v = vertices.get(idx);
            outlineMesh.extend(v.x, v.y, before, edgeSharp[idx]);
            before = edgeSharp[idx];
        }
        v = vertices.get(idx0);
        outlineMesh.extend(v.x, v.y, before, false);
        boolean wrapSharp = edgeSharp[idx0];
        outlineMesh.smoothEnd(wrapSharp);

        // Positions arrangement: Line Quads | sharpQuads | sharpStart (create space)
        float[] positions = new float[((vertices.size() * 3) << 1 << 1)  /* Elevated */ /* Base */ + (3 << 1) * sharpCount + (wrapSharp ? 6 : 0)];
        float baseline = low;

        for(int i = 0; i != vertices.size(); i++)
        {
            // The modulo closes the ring, so the last vertex's edge runs back to vertex 0.
            int nextIdx = (i + 1) % vertices.size();
            Vertex nextVertex = vertices.get(nextIdx);
            Vertex cur = vertices.get(i);
            positions[i * 12] = cur.x;
            positions[i * 12 + 1] = baseline;
            positions[i * 12 + 2] = cur.y;
            positions[i * 12 + 3] = nextVertex.x;
            positions[i * 12 + 4] = baseline;
            positions[i * 12 + 5] = nextVertex.y;
            positions[i * 12 + 6] = cur.x;
            positions[i * 12 + 6 + 1] = high;
            positions[i * 12 + 6 + 2] = cur.y;
            positions[i * 12 + 6 + 3] = nextVertex.x;
            positions[i * 12 + 6 + 4] = high;
            positions[i * 12 + 6 + 5] = nextVertex.y;
        }
        int pos = 0;
        for(int i = 0; i != vertices.size(); i++) {
            if(edgeSharp[i]) {
                Vertex curv = vertices.get(i);
                positions[vertices.size() * 12 + pos * 6] = curv.x;
                positions[vertices.size() * 12 + pos * 6 + 1] = baseline;
                positions[vertices.size() * 12 + pos * 6 + 2] = curv.y;
                positions[vertices.size() * 12 + pos * 6 + 3] = curv.x;
                positions[vertices.size() * 12 + pos * 6 + 4] = high;
                positions[vertices.size() * 12 + pos * 6 + 5] = curv.y;
                ++pos;
            }
        }
        lineMesh.setPositions(positions);

        // We may discard Shape data at this point since meshes have been created
        vertices = null;
        angles = null;
        triangles = null;
        shape.angles = null;
        shape.triangles = null;
    }

    /**
     * Needs buildMesh to have run first. Each mesh gets its own buffers here; shapes handled by
     * the batch methods get fillDraw and lineDraw from there instead.
     */
    public final void createBuffers(RenderContext context) {
        if(fillMesh != null && outlineMesh != null && hasTriangles) {
            outlineDraw = TriangleStrip.createStrip(context, parent,
                    context.createVertexBuffer(parent, outlineMesh.positions, 12),
                    context.createVertexBuffer(parent, outlineMesh.directions, 8),
                    context.createVertexBuffer(parent, outlineMesh.normals, 12),
                    outlineMesh.size, 0);
            ShaderAttribute vertexBuffer = context.createVertexBuffer(parent, fillMesh.positions, 12);
            ShaderAttribute colorBuffer = context.createVertexBuffer(parent, fillMesh.colors, 12);
            ShaderAttribute indexBuffer = context.createIndexBuffer(parent, fillMesh.indices);
            fillDraw = TriangleMesh.bindArrays(new Mesh(context, parent, PrimitiveMode.TRIANGLES),
                    vertexBuffer, colorBuffer, indexBuffer, fillMesh.indexCount, 0);
            lineDraw = lineMesh.createBuffer(context, parent);
        }
    }
    private static final Matrix4 identityModel = new Matrix4();
    private static final Matrix4 identityViewProj = new Matrix4();

    /**
     * Queues three render passes. Outline and fill use their draw shader and bottomShader for the
     * pick pass; the border lines get only a draw shader. The CPU meshes are released even when
     * nothing is queued, so buildMesh and createBuffers have nothing left to work on afterwards.
     */
    public final void drawShape(RenderContext context, ShaderValue selection, ShaderBase outlineShader, ShaderBase topShader, ShaderBase bottomShader, ShaderBase lineShader, ShaderBinder parentConfig) {
        if(fillMesh != null && outlineMesh != null && hasTriangles) {
            RenderNode outlineRender = new RenderNode(context, this, outlineDraw).bindShader(context, "draw", outlineShader).bindShader(context, "pick", bottomShader);
            RenderNode fillRender = new RenderNode(context, this, fillDraw).bindShader(context, "draw", topShader).bindShader(context, "pick", bottomShader);
            RenderNode lineRender = new RenderNode(context, this, lineDraw).bindShader(context, "draw", lineShader);

            outlineDraw.bindUniform(colorUniform, "cColor");
            fillDraw.bindUniform(colorUniform, "cColor");

            outlineRender.modelMatrix = identityModel;
            fillRender.modelMatrix = identityModel;
            lineRender.modelMatrix = identityModel;
            // With a parent binder, all three nodes take it along with the shared identity
            // view-projection. Without one, fill and outline bind cMatrixWVP to their own
            // viewProjMatrix values, and all three read the selection value as cAlpha.
            if (parentConfig != null) {
                outlineRender.binder = parentConfig;
                fillRender.binder = parentConfig;
                lineRender.binder = parentConfig;
                outlineRender.viewProjMatrix = identityViewProj;
                fillRender.viewProjMatrix = identityViewProj;
                lineRender.viewProjMatrix = identityViewProj;
            } else {
                // Provide the required uniforms
                fillRender.mesh.bindUniform(new ShaderValue(fillRender.viewProjMatrix.values), "cMatrixWVP");
                outlineRender.mesh.bindUniform(new ShaderValue(outlineRender.viewProjMatrix.values), "cMatrixWVP");
                outlineRender.setUniform(selection, "cAlpha");
                fillRender.setUniform(selection, "cAlpha");
                lineRender.setUniform(selection, "cAlpha");
            }
            renderPasses.add(outlineRender);
            renderPasses.add(fillRender);
            renderPasses.add(lineRender);
        }
        fillMesh = null;
        outlineMesh = null;
        lineMesh = null;
        // Unlinking next and prev drops the references between neighbouring vertices; the vertex
        // list itself stays in shape.
        for(Vertex vc : shape.vertices) {
            vc.next = null;
            vc.prev = null;
        }
    }

    /**
     * Each call replaces colorUniform, so the constructor's last call decides the cColor that
     * drawShape binds.
     */
    private void setColor(float[] color) {
        colorUniform = new ShaderValue(color);
    }

    @Override
    public final void compact() {
        // Trims the three lists to their size after the base class has compacted.
        super.compact();
        paths.trimToSize();
        pops.trimToSize();
        pons.trimToSize();
    }

    @Override
    protected final void applyParams(ListMap<RenderPass, RenderConfig> configHints) {
        // Non-background shops on a disabled floor skip everything, their logo and label included;
        // background and empty shapes always continue. viewLevel must be a valid index into the
        // ViewState arrays.
        if(shop.getT() != ShapeType.BG.getValue() && shop.getT() != ShapeType.EMPTY.getValue() &&
                !map.state.floorEnabled[viewLevel]) {
            return;
        }
        super.applyParams(configHints);
        ViewState mv = map.state;
        if(logoNode != null && mv.iconEnabled[viewLevel]) {
            logoNode.applyPasses();
        }
        if(labelNode != null && mv.nameEnabled[viewLevel]) {
            labelNode.applyPasses();
        }
    }
}
