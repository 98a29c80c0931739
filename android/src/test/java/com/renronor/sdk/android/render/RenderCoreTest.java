/*
 * Robolectric tests of the render core: Matrix4 composition, aliasing, inversion and view setup,
 * camera profiles, a closed outline strip, mesh text, and the compiled shader programs. The matrix
 * tests share translation, scaling and apply, which treat values as a column-major 4×4 with the
 * translation in elements 12 to 14. The shader test starts a MapHost for mall 1 and waits for it
 * to load. It then matches the renderer's programs against the shader assets and checks each
 * program's sources through sections and assertDeclared.
 */
package com.renronor.sdk.android.render;

import com.renronor.sdk.android.map.MapHost;
import com.renronor.sdk.android.util.BuildingCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RenderCoreTest {
    /**
     * Values of a new Matrix4, used as the expected product of a matrix and its inverse, so the
     * test takes a new matrix to be identity.
     */
    private static final float[] IDENTITY = new Matrix4().values;

    private static Matrix4 translation(float x, float y, float z) {
        Matrix4 m = new Matrix4();
        m.setTranslation(x, y, z);
        return m;
    }

    private static Matrix4 scaling(float x, float y, float z) {
        Matrix4 m = new Matrix4();
        m.scale(x, y, z);
        return m;
    }

    /**
     * Computes x' = v0·x + v4·y + v8·z + v12 and likewise for y and z, ignoring the bottom row, so
     * it fits only affine matrices.
     */
    private static float[] apply(Matrix4 m, float x, float y, float z) {
        float[] v = m.values;
        return new float[]{v[0] * x + v[4] * y + v[8] * z + v[12], v[1] * x + v[5] * y + v[9] * z + v[13],
                v[2] * x + v[6] * y + v[10] * z + v[14]};
    }

    /** Matrix4.multiply gives a*b (b applied first), also when the result is a or b itself. */
    @Test
    public void multiplyComposesInOrderAndInPlace() {
        Matrix4 ab = new Matrix4();
        // Scaling is applied first: (1,1,1) becomes (2,2,2), then (3,4,5).
        ab.multiply(translation(1, 2, 3), scaling(2, 2, 2));
        assertArrayEquals(new float[]{3, 4, 5}, apply(ab, 1, 1, 1), 1e-6f);
        Matrix4 ba = new Matrix4();
        // Translating first gives (2,3,4), then (4,6,8), so operand order matters.
        ba.multiply(scaling(2, 2, 2), translation(1, 2, 3));
        assertArrayEquals(new float[]{4, 6, 8}, apply(ba, 1, 1, 1), 1e-6f);

        Matrix4 a = translation(1, 2, 3);
        // The result is aliased with the first operand; an exact match with ab needs multiply to
        // read both inputs before writing.
        a.multiply(a, scaling(2, 2, 2));
        assertArrayEquals(ab.values, a.values, 0);
        Matrix4 b = scaling(2, 2, 2);
        b.multiply(translation(1, 2, 3), b);
        assertArrayEquals(ab.values, b.values, 0);
        Matrix4 self = translation(1, 2, 3);
        // The one-argument form must equal this times the argument.
        self.multiply(scaling(2, 2, 2));
        assertArrayEquals(ab.values, self.values, 0);
    }

    /** lookAt puts the eye at the view-space origin looking down -z; invert undoes a matrix and leaves a singular one alone. */
    @Test
    public void lookAtAndInvert() {
        Matrix4 view = new Matrix4();
        // The offset from the eye (30,40,50) to the target (30,0,20) is (0,−40,−30), of length 50,
        // so the target lands at (0,0,−50).
        view.lookAt(30, 40, 50, 30, 0, 20, 0, 1, 0);
        assertArrayEquals(new float[]{0, 0, 0}, apply(view, 30, 40, 50), 1e-4f);
        assertArrayEquals(new float[]{0, 0, -50}, apply(view, 30, 0, 20), 1e-4f);

        Matrix4 inverse = new Matrix4();
        inverse.set(view);
        inverse.invert();
        Matrix4 product = new Matrix4();
        product.multiply(view, inverse);
        assertArrayEquals(IDENTITY, product.values, 1e-5f);

        // A zero x scale makes the determinant 0, so invert must leave every value exactly as it
        // was.
        Matrix4 singular = scaling(0, 1, 1);
        singular.invert();
        assertArrayEquals(scaling(0, 1, 1).values, singular.values, 0);
    }

    /** setTranslation and scale replace what the matrix held instead of adding to it. */
    @Test
    public void setTranslationAndScaleReplace() {
        Matrix4 m = scaling(2, 3, 4);
        m.setTranslation(1, 2, 3);
        m.setTranslation(4, 5, 6);
        // Keeping the scale would give (6,8,10); (5,6,7) shows the last setTranslation dropped
        // both the scale and the earlier translation.
        assertArrayEquals(new float[]{5, 6, 7}, apply(m, 1, 1, 1), 0);
        m.scale(2, 3, 4);
        m.scale(2, 2, 2);
        // (2,2,2) shows the last scale also discarded the translation and the scale (2,3,4).
        assertArrayEquals(new float[]{2, 2, 2}, apply(m, 1, 1, 1), 0);
    }

    /** Camera moves: a profile that first brakes still ends at its target; a level path has no vertical speed; an unset far plane leaves the distance alone. */
    @Test
    public void cameraProfilesAndDistance() {
        TrapezoidProfile back = new TrapezoidProfile(-2, 0, 1, 10, 1) {};
        // Sampled 1 ms before the end, the position must be within 0.01 of 1.
        assertEquals(1, back.positionAt(back.getDuration() - 1e-3f), 1e-2f);
        float[] velocity = new float[3];
        new PathProfile(0, 0, 0, 5, 0, 10, 5, 0, 2, 1) {}.computeVelocity(0.5f, velocity);
        assertEquals(0, velocity[1], 0);
        Camera camera = new Camera();
        camera.setDistance(100);
        camera.update();
        assertEquals(100, camera.distance, 0);
    }

    /** A closed outline strip ends with the average of its last and first directions; mesh text may end with a newline. */
    @Test
    public void outlineStripClosesAndMeshTextLoads() {
        TriangleStrip strip = new TriangleStrip();
        strip.setNormal(new float[]{0, 1, 0});
        strip.init(10, 0, 0, 0, 1);
        strip.extend(10, 0, true, false);
        strip.extend(10, 10, false, false);
        strip.extend(0, 10, false, false);
        strip.extend(0, 0, false, false);
        strip.smoothEnd(false);
        float h = (float) Math.sqrt(0.5);
        // Both the first and the last four direction values must be sqrt(0.5) ≈ 0.7071, the
        // component size of a normalized average of two perpendicular unit directions.
        assertArrayEquals(new float[]{h, h, h, h}, Arrays.copyOfRange(strip.directions, 0, 4), 1e-6f);
        assertArrayEquals(new float[]{h, h, h, h}, Arrays.copyOfRange(strip.directions, 16, 20), 1e-6f);

        // Six numbers follow the vPosition line and exactly six must be stored, so the trailing
        // newline adds no entry.
        MeshLoader mesh = new MeshLoader(new ByteArrayInputStream("TRIANGLES 3\nvPosition 2\n0 0 1 0 0 1\n".getBytes()));
        assertEquals(6, mesh.attributes.get("vPosition").data.length);
    }

    /** Every shader asset is compiled through ShaderLoader with its ##VS and ##PS bodies, every name they use declared in that stage, and a handle for each uniform and attribute. */
    @Test
    public void everyShaderAssetCompilesWithItsDeclarations() throws Exception {
        // Both static URLs point at the test server before the host starts, and the programs are
        // read only after waitForLoad returns.
        BuildingCache.serverUrl = MapHost.SERVER;
        FloorLayer.logoBaseUrl = MapHost.SERVER;
        MapHost host = MapHost.start();
        host.map.init(1);
        host.waitForLoad();
        Renderer renderer = host.controller().getEngine();

        Set<String> assets = new HashSet<>();
        for (String name : host.activity.getAssets().list("")) {
            if (name.startsWith("shader_") && !name.equals("shader_config.txt")) {
                assets.add(name);
            }
        }
        // Set equality fails both for an asset without a program and for a program without an
        // asset.
        assertEquals(assets, renderer.getPrograms().keySet());
        for (ShaderProgram program : renderer.getPrograms().values()) {
            String[] bodies = sections(new Scanner(renderer.openAsset(program.name)).useDelimiter("\\A").next());
            assertTrue(program.name, program.vertexSource.contains("void main()\n{\n" + bodies[0] + "}"));
            assertTrue(program.name, program.pixelSource.contains("void main()\n{\n" + bodies[1] + "}"));
            assertDeclared(program, program.vertexSource);
            assertDeclared(program, program.pixelSource);
        }
    }

    /**
     * Splits an asset into its vertex and pixel bodies. ##VS selects 0, ##PS selects 1, and any
     * other ## header drops lines until the next header. Lines before the first header, blank
     * lines and other # lines are skipped, and each kept line ends in a newline. For example
     * "##VS\n#define A\nx;\n##PS\ny;" gives {"x;\n", "y;\n"}.
     */
    private static String[] sections(String file) {
        StringBuilder[] bodies = {new StringBuilder(), new StringBuilder()};
        int section = -1;
        for (String line : file.split("\n")) {
            if (line.startsWith("##")) {
                section = line.startsWith("##VS") ? 0 : line.startsWith("##PS") ? 1 : -1;
            } else if (section >= 0 && !line.trim().isEmpty() && !line.startsWith("#")) {
                bodies[section].append(line).append('\n');
            }
        }
        return new String[]{bodies[0].toString(), bodies[1].toString()};
    }

    /**
     * Inside main, each name made of c, v or t followed by an uppercase letter needs a uniform,
     * attribute or varying declaration.
     */
    private static void assertDeclared(ShaderProgram program, String source) {
        String body = source.substring(source.indexOf("void main()"));
        Matcher used = Pattern.compile("\\b[cvt][A-Z]\\w*").matcher(body);
        while (used.find()) {
            assertTrue(program.name + " uses undeclared " + used.group(),
                    Pattern.compile("(uniform|attribute|varying) \\w+ " + used.group() + ";").matcher(source).find());
        }
        // Varyings get no handle, so they are not matched here. Attributes are looked up in
        // vsVariables, and uniforms in vsConstants, then psConstants. A missing entry fails the
        // instanceof check.
        Matcher declared = Pattern.compile("(uniform|attribute) \\w+ (\\w+);").matcher(source);
        while (declared.find()) {
            String name = declared.group(2);
            ShaderHandle handle = declared.group(1).equals("attribute") ? program.vsVariables.get(name)
                    : program.vsConstants.containsKey(name) ? program.vsConstants.get(name) : program.psConstants.get(name);
            assertTrue(program.name + " has no handle for " + name, handle instanceof IndexedShaderHandle && handle.name.equals(name));
        }
        // parameters may hold nothing beyond the three handle maps together.
        assertEquals(program.vsConstants.size() + program.psConstants.size() + program.vsVariables.size(), program.parameters.size());
    }
}
