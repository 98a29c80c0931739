package com.renronor.sdk.android.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The OpenGL ES 2.0 backend. Every call that reaches GL must come on the GL thread; buffers are
 * uploaded on their first bind, and textures are decoded off the GL thread and uploaded on it.
 * Shader programs come from the asset CONFIG and the shader assets through ShaderLoader.
 */
public final class AndroidRenderer extends Renderer {
    private static final String TAG = "AndroidRenderer";
    private static final String CONFIG = "shader_config.txt";
    private static final String[] SHADERS = {"shader_color.txt", "shader_billboard.txt", "shader_texture.txt",
            "shader_color_light2.txt", "shader_edge.txt", "shader_color_buffer_pick.txt", "shader_billboard_pick.txt"};
    /**
     * GL modes in PrimitiveMode order, and the blend factors of RenderConfig.Style 1 to 6.
     */
    private static final int[] MODES = {GLES20.GL_POINTS, GLES20.GL_POINTS, GLES20.GL_LINES, GLES20.GL_LINE_STRIP,
            GLES20.GL_TRIANGLES, GLES20.GL_TRIANGLE_STRIP};
    private static final int[] FACTORS = {GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_SRC_ALPHA, GLES20.GL_DST_ALPHA,
            GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA};

    private final Context context;
    private final GLSurfaceView view;
    private ShaderLoader loader;
    private int width, height;
    /**
     * Bit i is set while vertex attribute array i is enabled; every draw disables them again.
     */
    private int enabledArrays;

    public AndroidRenderer(Context context, GLSurfaceView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Called from GLSurfaceView.Renderer.onSurfaceCreated: sets up GL and compiles the shaders.
     */
    public final void onSurfaceCreated() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        for (String name : SHADERS) {
            getPrograms().get(name);
        }
    }

    // Every drawable stands for the GL view's surface, so each takes its size.
    @Override
    public final void setViewport(int width, int height) {
        super.setViewport(width, height);
        this.width = width;
        this.height = height;
        for (Drawable d : resources.drawables.items.values()) {
            d.sizeX = width;
            d.sizeY = height;
        }
    }

    @Override
    public final void resetFrame() {
        view.requestRender();
    }

    @Override
    public final RenderContext getRenderContext() {
        return this;
    }

    @Override
    public final AttributeBinder createAttributeBinder() {
        return new AttributeBinder(this);
    }

    @Override
    public final ShaderBinder createShaderBinder() {
        return new ShaderBinder(this);
    }

    @Override
    public final RenderConfig createRenderConfig() {
        return new RenderConfig(this);
    }

    @Override
    public final Drawable createRenderTarget() {
        return new Drawable(this, rendererResources, width, height) {
            @Override
            protected void build(RenderContext context, Owned owned) {
            }
        };
    }

    @Override
    public final InputStream openAsset(String assetPath) {
        try {
            return context.getAssets().open(assetPath);
        } catch (IOException e) {
            Log.w(TAG, "no asset " + assetPath);
            return null;
        }
    }

    // A path with a scheme (http:, file:) is opened as a URL, any other as an asset.
    @Override
    public final InputStream openStream(String path) {
        if (!path.contains(":")) {
            return openAsset(path);
        }
        try {
            return new URL(path).openStream();
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + path + ": " + e);
            return null;
        }
    }

    // Decodes the image at path (see openStream), or gives null.
    public final Bitmap loadTexture(String path) {
        try (InputStream in = openStream(path)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uploads the bitmap to a new GL texture on the GL thread and gives its id. The bitmap's top
     * row lands at t = 0; the shaders count t from the image's bottom and turn it over.
     */
    public static int uploadTexture(Bitmap bitmap) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }

    /**
     * The texture is drawable (index 1) once the image, an asset or a URL, is decoded off the GL
     * thread and uploaded on it; the upload asks for a frame.
     */
    @Override
    public final Indexed createTexture(Owned owner, final String name) {
        final BufferView texture = new BufferView(owner);
        new SimpleBackgroundJob<Void>() {
            @Override
            protected Void produce() {
                final Bitmap bitmap = loadTexture(name);
                if (bitmap != null) {
                    addListener(new EngineCallback() {
                        @Override
                        public void onReady(GlRenderer renderer) {
                            texture.textureId.setValue(uploadTexture(bitmap));
                            texture.index = 1;
                            bitmap.recycle();
                        }
                    });
                }
                return null;
            }
        }.execute();
        return texture;
    }

    // The floats per vertex come from the type of the attribute the buffer is bound to.
    @Override
    public final ShaderAttribute createVertexBuffer(Owned owner, float[] data, int stride) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder());
        bytes.asFloatBuffer().put(data);
        return new BufferAttribute(owner, bytes);
    }

    @Override
    public final ShaderAttribute createDynamicBuffer(Owned owner, float[] data, int stride) {
        BufferAttribute buffer = (BufferAttribute) createVertexBuffer(owner, data, stride);
        buffer.dynamic = true;
        return buffer;
    }

    @Override
    public final void updateBuffer(ShaderAttribute attribute, float[] data) {
        BufferAttribute buffer = (BufferAttribute) attribute;
        ((ByteBuffer) buffer.data).asFloatBuffer().put(data);
        if (buffer.slot != 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.slot);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, data.length * 4, buffer.data);
        }
    }

    @Override
    public final ShaderAttribute createIndexBuffer(Owned owner, short[] data) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(data);
        return new BufferAttribute(owner, bytes);
    }

    // Creates and fills the GL buffer on first use.
    private static void bindBuffer(int target, BufferAttribute buffer) {
        if (buffer.slot == 0) {
            int[] id = new int[1];
            GLES20.glGenBuffers(1, id, 0);
            buffer.slot = id[0];
            GLES20.glBindBuffer(target, buffer.slot);
            GLES20.glBufferData(target, buffer.data.capacity(), buffer.data,
                    buffer.dynamic ? GLES20.GL_DYNAMIC_DRAW : GLES20.GL_STATIC_DRAW);
        } else {
            GLES20.glBindBuffer(target, buffer.slot);
        }
    }

    @Override
    public final ShaderLoader getShaderLoader() {
        if (loader == null) {
            loader = new ShaderLoader(openAsset(CONFIG), this) {
                @Override
                protected ShaderProgram createProgram(String name) {
                    return new GlShaderProgram(name);
                }
            };
        }
        return loader;
    }

    // Compiles and links the program's sources; programId becomes the GL program.
    @Override
    public final void linkProgram(ShaderProgram shader) {
        int program = GLES20.glCreateProgram();
        int vs = compile(GLES20.GL_VERTEX_SHADER, shader.vertexSource);
        int ps = compile(GLES20.GL_FRAGMENT_SHADER, shader.pixelSource);
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, ps);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(ps);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException(shader.name + ": " + GLES20.glGetProgramInfoLog(program));
        }
        ((GlShaderProgram) shader).programId = program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException(GLES20.glGetShaderInfoLog(shader) + "\n" + source);
        }
        return shader;
    }

    // A uniform's handle.
    @Override
    public final ShaderHandle createUniformHandle(ShaderProgram shader, String name, ShaderDataType type) {
        return new IndexedShaderHandle(name, type, GLES20.glGetUniformLocation(((GlShaderProgram) shader).programId, name));
    }

    // An attribute's handle.
    @Override
    public final ShaderHandle createAttributeHandle(ShaderProgram shader, String name, ShaderDataType type) {
        return new IndexedShaderHandle(name, type, GLES20.glGetAttribLocation(((GlShaderProgram) shader).programId, name));
    }

    @Override
    public final void useProgram(ShaderProgram program) {
        GLES20.glUseProgram(((GlShaderProgram) program).programId);
    }

    // Names the program lacks are bound to the registry's placeholder handle, which is skipped.
    @Override
    public final void setUniform(ShaderHandle handle, ShaderValue value) {
        if (!(handle instanceof IndexedShaderHandle)) {
            return;
        }
        int location = ((IndexedShaderHandle) handle).location;
        float[] f = value.floats;
        switch (handle.type) {
            case FLOAT: GLES20.glUniform1fv(location, 1, f, 0); break;
            case VEC2: GLES20.glUniform2fv(location, 1, f, 0); break;
            case VEC3: GLES20.glUniform3fv(location, 1, f, 0); break;
            case VEC4: GLES20.glUniform4fv(location, 1, f, 0); break;
            case MATRIX: GLES20.glUniformMatrix4fv(location, 1, false, f, 0); break;
            case TEXTURE:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ((BufferView) value.texture).textureId.getValue());
                GLES20.glUniform1i(location, 0);
                break;
        }
    }

    /**
     * The attribute takes as many floats per vertex as its type has (FLOAT 1 to VEC4 4). An
     * attribute the compiler dropped has location -1 and is skipped.
     */
    @Override
    public final void bindVertexBuffer(ShaderHandle handle, ShaderAttribute buffer) {
        if (!(handle instanceof IndexedShaderHandle) || ((IndexedShaderHandle) handle).location < 0) {
            return;
        }
        int location = ((IndexedShaderHandle) handle).location;
        bindBuffer(GLES20.GL_ARRAY_BUFFER, (BufferAttribute) buffer);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, handle.type.ordinal() + 1, GLES20.GL_FLOAT, false, 0, 0);
        enabledArrays |= 1 << location;
    }

    // start counts indices.
    @Override
    public final void drawElements(PrimitiveMode mode, ShaderAttribute buffer, int indexCount, int start) {
        bindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, (BufferAttribute) buffer);
        GLES20.glDrawElements(MODES[mode.ordinal()], indexCount, GLES20.GL_UNSIGNED_SHORT, start * 2);
        disableArrays();
    }

    @Override
    public final void drawArrays(PrimitiveMode mode, int count, int start) {
        GLES20.glDrawArrays(MODES[mode.ordinal()], start, count);
        disableArrays();
    }

    // So the next draw reads no array its mesh did not bind.
    private void disableArrays() {
        for (int i = 0; enabledArrays != 0; i++, enabledArrays >>>= 1) {
            if ((enabledArrays & 1) != 0) {
                GLES20.glDisableVertexAttribArray(i);
            }
        }
    }

    @Override
    public final void setDepthWrite(boolean enable) {
        GLES20.glDepthMask(enable);
    }

    @Override
    public final void setColorWrite(boolean enable) {
        GLES20.glColorMask(enable, enable, enable, enable);
    }

    // RenderConfig.DepthFunc 1 to 8: never, less, equal, less or equal, greater, not equal,
    // greater or equal, always.
    @Override
    public final void setDepthFunc(int func) {
        GLES20.glDepthFunc(GLES20.GL_NEVER + func - 1);
    }

    @Override
    public final void setDither(boolean enable) {
        enable(GLES20.GL_DITHER, enable);
    }

    @Override
    public final void setBlending(boolean enable) {
        enable(GLES20.GL_BLEND, enable);
    }

    // Receives the blend factors; RenderConfig's defaults (3, 5) are source alpha and one minus
    // source alpha.
    @Override
    public final void setBlendFunc(int source, int destination) {
        GLES20.glBlendFunc(FACTORS[source - 1], FACTORS[destination - 1]);
    }

    private static void enable(int capability, boolean enable) {
        if (enable) {
            GLES20.glEnable(capability);
        } else {
            GLES20.glDisable(capability);
        }
    }

    @Override
    public final void setLineWidth(float width) {
        GLES20.glLineWidth(width);
    }

    @Override
    public final void bindRenderTarget(Drawable state) {
        GLES20.glViewport(0, 0, state.sizeX, state.sizeY);
    }

    // Sets the colour clearBuffers clears to.
    @Override
    public final void setClearColor(float[] rgba) {
        GLES20.glClearColor(rgba[0], rgba[1], rgba[2], rgba[3]);
    }

    @Override
    public final void clearBuffers() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Reads the pixel at (x, y), counted from the drawable's top left, as {r, g, b, a} in 0..255.
     */
    @Override
    public final int[] readPixels(Drawable state, int x, int y) {
        ByteBuffer pixel = ByteBuffer.allocateDirect(4);
        GLES20.glReadPixels(x, state.sizeY - 1 - y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixel);
        return new int[]{pixel.get(0) & 0xFF, pixel.get(1) & 0xFF, pixel.get(2) & 0xFF, pixel.get(3) & 0xFF};
    }

    // GL takes each change as it is made, so there is nothing to flush.
    @Override
    public final void flushFrame() {
    }

    @Override
    public final void endFrame() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.w(TAG, "GL error 0x" + Integer.toHexString(error));
        }
    }
}
