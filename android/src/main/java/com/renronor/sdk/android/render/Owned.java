/*
 * Base for render objects, holding the owner passed at construction.
 */
package com.renronor.sdk.android.render;

public abstract class Owned {
  protected Owned parent;

  public Owned(Owned owned) {
    this.parent = owned;
  }
}
