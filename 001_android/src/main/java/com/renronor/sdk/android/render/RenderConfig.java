package com.renronor.sdk.android.render;

/**
 * Render state layered over the ShaderBinder state. Each value has a matching flag for whether it
 * was set. Merges and delta writes act only on values whose flag is true.
 */
public final class RenderConfig extends ShaderBinder {
  public RenderConfig(GlRenderer renderer) {
    super(renderer);
  }

  /**
   * The six style constants, kept in order in VALUES.
   */
  public static final class Style {
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;
    public static final int STYLE_5 = 5;
    public static final int STYLE_6 = 6;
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

    /**
     * This returns a clone, so a caller changing the result cannot alter the shared table.
     */
    public static int[] copyValues() {
      return (int[]) VALUES.clone();
    }
  }

  /**
   * The eight mode values, kept in order 1 to 8 in VALUES.
   */
  public static final class Mode {
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    private static int MODE_5 = 5;
    private static int MODE_6 = 6;
    private static int MODE_7 = 7;
    public static final int MODE_8 = 8;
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
      return (int[]) VALUES.clone();
    }
  }

  /**
   * These defaults must stay equal to the ones clear() restores.
   */
  private int cullMode = 4;

  private boolean depthWrite = true;

  private boolean colorWrite = true;

  private int stepX = 3, stepY = 5;

  private boolean blend = true, dither = true;

  private boolean depthWriteSet = false;

  private boolean colorWriteSet = false;

  private boolean cullSet = false;

  private boolean blendSet = false;

  private boolean stepSet = false;

  private boolean ditherSet = false;

  /**
   * This always turns depth write off and marks it set, so copyFrom and writeDelta carry the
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
    this.cullMode = enabled ? 4 : 8;
    this.cullSet = true;
    return this;
  }

  @Override
  public final void copyFrom(Binding<ShaderValue> other) {
    if (other == null) {
      return;
    }
    super.copyFrom(other);
    if (other instanceof RenderConfig) {
      RenderConfig renderState = (RenderConfig) other;
      this.depthWriteSet |= renderState.depthWriteSet;
      this.colorWriteSet |= renderState.colorWriteSet;
      this.cullSet |= renderState.cullSet;
      this.blendSet |= renderState.blendSet;
      this.stepSet |= renderState.stepSet;
      this.ditherSet |= renderState.ditherSet;
      if (renderState.depthWriteSet) {
        this.depthWrite = renderState.depthWrite;
      }
      if (renderState.colorWriteSet) {
        this.colorWrite = renderState.colorWrite;
      }
      if (renderState.cullSet) {
        this.cullMode = renderState.cullMode;
      }
      if (renderState.blendSet) {
        this.blend = renderState.blend;
      }
      if (renderState.stepSet) {
        this.stepX = renderState.stepX;
        this.stepY = renderState.stepY;
      }
      if (renderState.ditherSet) {
        this.dither = renderState.dither;
      }
    }
  }

  @Override
  public final void clear() {
    super.clear();
    this.depthWriteSet = false;
    this.colorWriteSet = false;
    this.cullSet = false;
    this.blendSet = false;
    this.stepSet = false;
    this.ditherSet = false;
    this.depthWrite = true;
    this.colorWrite = true;
    this.cullMode = 4;
    this.blend = true;
    this.stepX = 3;
    this.stepY = 5;
    this.dither = true;
  }

  /**
   * This pushes every value whatever the flags say. The call order matches writeDelta.
   */
  public final void write(GlRenderer renderer) {
    renderer.setCulling(this.depthWrite);
    renderer.setDepthWrite(this.colorWrite);
    renderer.setDepthFunc(this.cullMode);
    renderer.setBlending(this.dither);
    renderer.setScissor(this.blend);
    renderer.setViewportSize(this.stepX, this.stepY);
  }

  /**
   * The previous config must not be null. A value is sent only if either side set it and the two
   * values differ. A value unset on both sides is skipped even when it differs.
   */
  public final void writeDelta(GlRenderer renderer, RenderConfig previous) {
    renderer.flushFrame();
    if (this.depthWriteSet || previous.depthWriteSet) {
      if (this.depthWrite != previous.depthWrite) {
        renderer.setCulling(this.depthWrite);
      }
    }
    if (this.colorWriteSet || previous.colorWriteSet) {
      if (this.colorWrite != previous.colorWrite) {
        renderer.setDepthWrite(this.colorWrite);
      }
    }
    if (this.cullSet || previous.cullSet) {
      if (this.cullMode != previous.cullMode) {
        renderer.setDepthFunc(this.cullMode);
      }
    }
    if (this.ditherSet || previous.ditherSet) {
      if (this.dither != previous.dither) {
        renderer.setBlending(this.dither);
      }
    }
    if (this.blendSet || previous.blendSet) {
      if (this.blend != previous.blend) {
        renderer.setScissor(this.blend);
      }
    }
    if (this.stepSet || previous.stepSet) {
      // Both sizes go out together when either one differs.
      if (this.stepX != previous.stepX || this.stepY != previous.stepY) {
        renderer.setViewportSize(this.stepX, this.stepY);
      }
    }
    renderer.flushFrame();
  }
}
