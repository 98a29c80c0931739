/*
 * Abstract base that serves as both render context and GL renderer. It owns the resource caches,
 * the root scene node, the program and pass caches, and three callback lists. render runs one
 * frame in a fixed order. It writes the root config, updates the camera and clears the screen
 * target. It then renders the scene tree, runs the deferred list, rebuilds the scene queue and
 * runs the queued list. Last, it executes the child passes, ends the frame and sets the outline
 * color. Callbacks may be added from other threads because each list is guarded by its own lock.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public abstract class Renderer implements RenderContext, GlRenderer {
  /**
   * Loads each shader program by name through the context's shader loader, reading the asset of
   * the same name.
   */
  public static final class ProgramLoader extends LazyStringMap<ShaderProgram> {
    private RenderContext context;

    @Override
    protected final ShaderProgram create(String str) {
      return this.context.getShaderLoader().loadProgram(str, this.context.openAsset(str));
    }

    public ProgramLoader(RenderContext context) {
      this.context = context;
    }
  }

  /**
   * Handle registry seeded with an empty anonymous ShaderHandle.
   */
  public static final class DefaultPool extends HandleRegistry<ShaderHandle> {
    public DefaultPool() {
      super(new ShaderHandle() {
      });
    }
  }

  /**
   * Creates one RenderPass per name on first request.
   */
  public static final class NodeCache extends LazyStringMap<RenderPass> {
    private RenderContext context;

    @Override
    protected final RenderPass create(String str) {
      return new RenderPass(str, this.context);
    }

    public NodeCache(RenderContext context) {
      this.context = context;
    }
  }

  /**
   * Two floats that setViewport fills with the full width and height.
   */
  private ShaderValue screenSize = new ShaderValue(new float[2]);

  private float frameDelta = 0.0f;

  /**
   * Built during field initialization; its caches reach back to this renderer only when an entry
   * is first requested.
   */
  public final ResourceManager resources = new ResourceManager(this);

  private Vec2 viewport = new Vec2();

  /**
   * Run and emptied in render after the scene tree renders and before the scene queue is rebuilt.
   */
  private final ArrayList<EngineCallback> pendingDeferred = new ArrayList<>();

  /**
   * Filled by queueDeferred and run in render after the scene queue is rebuilt.
   */
  private final ArrayList<EngineCallback> pendingQueued = new ArrayList<>();

  /**
   * Filled by addListener and run only by runTasks.
   */
  private final ArrayList<EngineCallback> pendingTasks = new ArrayList<>();

  private StepTimer profiler = new StepTimer();

  private ListMap<RenderPass, RenderConfig> sceneQueue = new ListMap<>();

  public ArrayList<RenderPass> children = new ArrayList<>();

  public final NodeCache nodeCache = new NodeCache(this);

  public final DefaultPool defaultPool = new DefaultPool();

  // After defaultPool, which the config's binder takes as its registry.
  private RenderConfig rootConfig = createRenderConfig();

  public final SceneNode rendererResources = new SceneNode(null, "Renderer resources");

  private ProgramLoader programs = new ProgramLoader(this);

  public final void setFrameDelta(float f) {
    this.frameDelta = f;
  }

  @Override
  public final float getFrameDelta() {
    return this.frameDelta;
  }

  @Override
  public final ResourceManager getTextureManager() {
    return this.resources;
  }

  /**
   * resetFrame is called under the list lock after each addition.
   */
  public final void queueDeferred(EngineCallback task) {
    synchronized (this.pendingQueued) {
      this.pendingQueued.add(task);
      resetFrame();
    }
  }

  @Override
  public final void addListener(EngineCallback task) {
    synchronized (this.pendingTasks) {
      this.pendingTasks.add(task);
      resetFrame();
    }
  }

  public final void runTasks() {
    synchronized (this.pendingTasks) {
      // The size is read on every pass and the lock is reentrant, so a callback that calls
      // addListener on this thread is run in the same pass and then cleared.
      for (int i = 0; i < this.pendingTasks.size(); i++) {
        this.pendingTasks.get(i).onReady(this);
      }
      this.pendingTasks.clear();
    }
  }

  public final void render(Camera camera) {
    this.profiler.reset();
    this.rootConfig.write(this);
    camera.update();
    // get builds the target through createRenderTarget the first time "screen" is requested.
    Drawable screen = this.resources.drawables.get("screen");
    if (screen != null) {
      screen.draw(this);
    }
    this.profiler.record("prepare");
    this.rendererResources.renderTree(this, camera);
    this.profiler.record("update");
    synchronized (this.pendingDeferred) {
      for (int i = 0; i < this.pendingDeferred.size(); i++) {
        this.pendingDeferred.get(i).onReady(this);
      }
      this.pendingDeferred.clear();
    }
    // Emptied before applyTree refills it, so each frame's queue holds only that frame's entries.
    this.sceneQueue.clear();
    this.rendererResources.applyTree(this.sceneQueue);
    this.profiler.record("queue");
    synchronized (this.pendingQueued) {
      // As in runTasks, a callback that calls queueDeferred on this thread is run in this same
      // loop.
      for (int i2 = 0; i2 < this.pendingQueued.size(); i2++) {
        this.pendingQueued.get(i2).onReady(this);
      }
      this.pendingQueued.clear();
    }
    // The count is read once, so passes added to children during the loop wait for the next frame.
    int size = this.children.size();
    int i3 = 0;
    while (i3 != size) {
      this.children.get(i3).execute(this);
      i3++;
    }
    endFrame();
    this.profiler.record("flush");
    screen.drawOutline(this);
  }

  /**
   * The viewport holds half sizes and screenSize holds full sizes. For example, 800x600 gives
   * (400, 300) and (800, 600).
   */
  public void setViewport(int width, int height) {
    Vec2 vector2d = this.viewport;
    vector2d.x = ((float) width) / 2.0f;
    vector2d.y = ((float) height) / 2.0f;
    this.screenSize.floats[0] = width;
    this.screenSize.floats[1] = height;
  }

  @Override
  public final NodeCache getPasses() {
    return this.nodeCache;
  }

  public final void attach(String passName, Drawable drawable) {
    // Creates the named pass if needed and hands it the drawable through setSize.
    this.nodeCache.get(passName).setSize(drawable);
  }

  @Override
  public final RenderConfig getRootConfig() {
    return this.rootConfig;
  }

  @Override
  public final SceneNode getRootNode() {
    return this.rendererResources;
  }

  @Override
  public final ProgramLoader getPrograms() {
    return this.programs;
  }

  @Override
  public final DefaultPool getHandleRegistry() {
    return this.defaultPool;
  }
}
