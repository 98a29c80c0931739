/*
 * Builds values lazily per string key under the cache's own lock.
 */
package com.renronor.sdk.android.render;

import java.util.HashMap;

public abstract class KeyedCache<T extends Owned> {
  public final HashMap<String, T> items = new HashMap<>();

  protected abstract T create(String str);

  public final synchronized T get(String str) {
    T t = this.items.get(str);
    // If create returns null, the null is stored but still reads as missing, so create runs again
    // on the next get.
    if (t == null) {
      t = create(str);
      this.items.put(str, t);
    }
    return t;
  }
}
