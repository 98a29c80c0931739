/*
 * Records render state: depth write, color write, depth function, blending, blend factors and
 * dither. Each field has a Set flag that marks it as chosen on purpose. copyFrom layers another
 * config over this one, taking only the fields the other marked. clear returns everything to the
 * defaults. write pushes every field to the renderer. writeDelta pushes only the fields that
 * differ from a previous config where either side marked them set.
 */
package com.renronor.sdk.android.render;

public final class RenderConfig extends ShaderBinder {
  public RenderConfig(GlRenderer renderer) {
    super(renderer);
  }

  /**
   * The six blend factors, kept in order in VALUES.
   */
  public static final class BlendFactor {
    public static final int ZERO = 1;
    public static final int ONE = 2;
    public static final int SRC_ALPHA = 3;
    public static final int DST_ALPHA = 4;
    public static final int ONE_MINUS_SRC_ALPHA = 5;
    public static final int ONE_MINUS_DST_ALPHA = 6;
    /**
     * Reached only through copyValues, whose clone keeps callers from changing the shared table.
     */
    private static final int[] VALUES;

    static {
      int[] array = new int[6];
      VALUES = array;
      array[0] = 1;
      VALUES[1] = 2;
      VALUES[2] = 3;
      VALUES[3] = 4;
      VALUES[4] = 5;
      VALUES[5] = 6;
    }

    public static int[] copyValues() {
      return VALUES.clone();
    }
  }

  /**
   * The eight depth functions, kept in order 1 to 8 in VALUES.
   */
  public static final class DepthFunc {
    public static final int NEVER = 1;
    public static final int LESS = 2;
    public static final int EQUAL = 3;
    public static final int LEQUAL = 4;
    private static int GREATER = 5;
    private static int NOTEQUAL = 6;
    private static int GEQUAL = 7;
    public static final int ALWAYS = 8;
    private static final int[] VALUES;

    static {
      int[] array = new int[8];
      VALUES = array;
      array[0] = 1;
      VALUES[1] = 2;
      VALUES[2] = 3;
      VALUES[3] = 4;
      VALUES[4] = 5;
      VALUES[5] = 6;
      VALUES[6] = 7;
      VALUES[7] = 8;
    }

    public static int[] copyValues() {
      return VALUES.clone();
    }
  }

  private int depthFunc = DepthFunc.LEQUAL;

  private boolean depthWrite = true;

  private boolean colorWrite = true;

  private int blendSource = BlendFactor.SRC_ALPHA, blendDestination = BlendFactor.ONE_MINUS_SRC_ALPHA;

  private boolean blend = true, dither = true;

  /**
   * The Set flags drive copyFrom and writeDelta; clear resets them all to false.
   */
  private boolean depthWriteSet = false;

  private boolean colorWriteSet = false;

  private boolean depthFuncSet = false;

  private boolean blendSet = false;

  private boolean blendFuncSet = false;

  private boolean ditherSet = false;

  /**
   * Always turns depth writes off and marks the field set, so copyFrom and writeDelta carry the
   * change.
   */
  public final RenderConfig disableDepthWrite(boolean z) {
    this.depthWrite = false;
    this.depthWriteSet = true;
    return this;
  }

  public final RenderConfig disableColorWrite(boolean z) {
    this.colorWrite = false;
    this.colorWriteSet = true;
    return this;
  }

  /**
   * Without the depth test every fragment passes (depth function 8); with it the default
   * function 4 is restored.
   */
  public final RenderConfig setDepthTest(boolean enabled) {
    this.depthFunc = enabled ? DepthFunc.LEQUAL : DepthFunc.ALWAYS;
    this.depthFuncSet = true;
    return this;
  }

  @Override
  public final void copyFrom(Binding<ShaderValue> other) {
    // A null source leaves this config unchanged, including the state held by the base binder.
    if (other == null) {
      return;
    }
    super.copyFrom(other);
    // Other bindings copy only the base state; the render fields are read only from another
    // RenderConfig.
    if (other instanceof RenderConfig) {
      RenderConfig renderState = (RenderConfig) other;
      // Flags are ORed, so a field once marked stays marked. Values are taken only where the
      // source marked them. For example, if this has depthFunc 8 set and the source has
      // depthFuncSet false, the 8 is kept.
      this.depthWriteSet |= renderState.depthWriteSet;
      this.colorWriteSet |= renderState.colorWriteSet;
      this.depthFuncSet |= renderState.depthFuncSet;
      this.blendSet |= renderState.blendSet;
      this.blendFuncSet |= renderState.blendFuncSet;
      this.ditherSet |= renderState.ditherSet;
      if (renderState.depthWriteSet) {
        this.depthWrite = renderState.depthWrite;
      }
      if (renderState.colorWriteSet) {
        this.colorWrite = renderState.colorWrite;
      }
      if (renderState.depthFuncSet) {
        this.depthFunc = renderState.depthFunc;
      }
      if (renderState.blendSet) {
        this.blend = renderState.blend;
      }
      if (renderState.blendFuncSet) {
        // The two factors are copied as a pair under the one flag.
        this.blendSource = renderState.blendSource;
        this.blendDestination = renderState.blendDestination;
      }
      if (renderState.ditherSet) {
        this.dither = renderState.dither;
      }
    }
  }

  @Override
  public final void clear() {
    // Values go back to the same defaults as the field initializers, so a cleared config matches a
    // new one.
    super.clear();
    this.depthWriteSet = false;
    this.colorWriteSet = false;
    this.depthFuncSet = false;
    this.blendSet = false;
    this.blendFuncSet = false;
    this.ditherSet = false;
    this.depthWrite = true;
    this.colorWrite = true;
    this.depthFunc = DepthFunc.LEQUAL;
    this.blend = true;
    this.blendSource = BlendFactor.SRC_ALPHA;
    this.blendDestination = BlendFactor.ONE_MINUS_SRC_ALPHA;
    this.dither = true;
  }

  /**
   * Ignores the flags and sends all six settings, so the renderer ends up fully matching this
   * config; render uses it at the start of each frame.
   */
  public final void write(GlRenderer renderer) {
    renderer.setDepthWrite(this.depthWrite);
    renderer.setColorWrite(this.colorWrite);
    renderer.setDepthFunc(this.depthFunc);
    renderer.setDither(this.dither);
    renderer.setBlending(this.blend);
    renderer.setBlendFunc(this.blendSource, this.blendDestination);
  }

  /**
   * previous must be non-null and should describe the state already on the renderer. For example,
   * if previous has depthFunc 4 set and this leaves 4 unset, nothing is sent. If this sets 8,
   * setDepthFunc(8) goes out.
   */
  public final void writeDelta(GlRenderer renderer, RenderConfig previous) {
    renderer.flushFrame();
    if (this.depthWriteSet || previous.depthWriteSet) {
      if (this.depthWrite != previous.depthWrite) {
        renderer.setDepthWrite(this.depthWrite);
      }
    }
    if (this.colorWriteSet || previous.colorWriteSet) {
      if (this.colorWrite != previous.colorWrite) {
        renderer.setColorWrite(this.colorWrite);
      }
    }
    if (this.depthFuncSet || previous.depthFuncSet) {
      if (this.depthFunc != previous.depthFunc) {
        renderer.setDepthFunc(this.depthFunc);
      }
    }
    if (this.ditherSet || previous.ditherSet) {
      if (this.dither != previous.dither) {
        renderer.setDither(this.dither);
      }
    }
    if (this.blendSet || previous.blendSet) {
      if (this.blend != previous.blend) {
        renderer.setBlending(this.blend);
      }
    }
    if (this.blendFuncSet || previous.blendFuncSet) {
      // Both factors go out together when either one differs.
      if (this.blendSource != previous.blendSource || this.blendDestination != previous.blendDestination) {
        renderer.setBlendFunc(this.blendSource, this.blendDestination);
      }
    }
    renderer.flushFrame();
  }
}
