/*
 * Keeps tracked objects in parallel arrays indexed by slot, growing them by doubling from ten, and
 * reuses slots whose callback was cleared. Each update copies the caller-owned anchor arrays into
 * positions, projects them with the matrix and sets visibility; dispatch then compares old and new
 * flags to call show, refresh or hide with pixel coordinates. add, remove, clear and update lock
 * the batch, so callbacks run while the lock is held.
 */
package com.renronor.sdk.android.render;

import java.util.Arrays;
import java.util.HashMap;

/*
 * Projects tracked object positions to screen space and tells each object's callback when it is shown, moved or hidden
 */
public class ObjectBatch<T> {
	public static abstract class Callback<T> {
		public abstract void show(T object, int x, int y);
		public abstract void hide(T object, int x, int y);
		public abstract void refresh(T object, int x, int y);
		public abstract boolean isVisible(T object);
	}
	
	/**
	 * Read as a column-major array, with values[12..14] added as translation and row 3 giving w.
	 */
	private Matrix4 matrix;
	/**
	 * count is the number of slots ever used; remove and clear leave it unchanged and only null
	 * the slot's callback.
	 */
	private int capacity, count, viewWidth, viewHeight;
	private float positions[], screenPositions[];
	/**
	 * visible is the latest result and wasVisible the one before; dispatch compares the two.
	 */
	private boolean visible[], wasVisible[];
	private Object objects[];
	private float anchors[][];
	private Callback<T> callbacks[];
	
	private HashMap<String, Runnable> listeners = new HashMap<String, Runnable>();
	
	@SuppressWarnings("unchecked")
	public ObjectBatch(Matrix4 matrix) {
		this.matrix = matrix;
		capacity = 10;
		positions = new float[capacity * 3];
		screenPositions = new float[capacity * 3];
		visible = new boolean[capacity];
		wasVisible = new boolean[capacity];
		objects = new Object[capacity];
		anchors = new float[capacity][];
		callbacks = new Callback[capacity];
		
		Arrays.fill(visible, false);
		Arrays.fill(wasVisible, false);
	}
	
	public final void setViewport(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}
	
	/*
	 * Adds an object to be managed by the object batch. The position array is kept by reference and read on each update()
	 */
	@SuppressWarnings("unchecked")
	public final void add(T object, float[] position, Callback<T> callback) {
		synchronized(this) {
			// One scan finds an equal object to replace and the last free slot; replacing an
			// existing object takes precedence over reusing a free slot.
			int replace = -1;
			int free = -1;
			
			for(int i = 0; i != count; i++) {
				if(object != null && object.equals(objects[i])) {
					replace = i;
				}
				
				if(callbacks[i] == null) {
					free = i;
				}
			}
			
			if(replace != -1) {
				// Copying the flag and clearing visible makes dispatch send hide to the old
				// callback if the object was shown, before the new callback takes the slot.
				wasVisible[replace] = visible[replace];
				visible[replace] = false;
				dispatch(replace);
				wasVisible[replace] = false;
				objects[replace] = object;
				anchors[replace] = position;
				callbacks[replace] = callback;
			} else if(free != -1) {
				visible[free] = false;
				wasVisible[free] = false;
				objects[free] = object;
				anchors[free] = position;
				callbacks[free] = callback;
			} else {
				// Capacity doubles until it fits, so 10 becomes 20 when the eleventh slot is
				// needed; only the first count entries are copied across.
				int nextCount = count + 1;
				
				if(capacity < nextCount) {
					synchronized(this) {
						assert(capacity > 0 && capacity < 0x3FFFFFFF && nextCount < 0x3FFFFFFF);
						
						while(capacity < nextCount) {
							capacity <<= 1;
						}
						
						float newPositions[] = new float[capacity * 3];
						float newScreenPositions[] = new float[capacity * 3];
						boolean newVisible[] = new boolean[capacity];
						boolean newWasVisible[] = new boolean[capacity];
						Object newObjects[] = new Object[capacity];
						float newAnchors[][] = new float[capacity][];
						Callback<T>[] newCallbacks = new Callback[capacity];
						
						System.arraycopy(positions, 0, newPositions, 0, count * 3);
						System.arraycopy(screenPositions, 0, newScreenPositions, 0, count * 3);
						System.arraycopy(visible, 0, newVisible, 0, count);
						System.arraycopy(wasVisible, 0, newWasVisible, 0, count);
						System.arraycopy(objects, 0, newObjects, 0, count);
						System.arraycopy(anchors, 0, newAnchors, 0, count);
						System.arraycopy(callbacks, 0, newCallbacks, 0, count);
						
						positions = newPositions;
						screenPositions = newScreenPositions;
						visible = newVisible;
						wasVisible = newWasVisible;
						objects = newObjects;
						anchors = newAnchors;
						callbacks = newCallbacks;
					}
				}
				
				visible[count] = false;
				wasVisible[count] = false;
				objects[count] = object;
				anchors[count] = position;
				callbacks[count] = callback;
				count++;
			}
		}
	}
	
	public final void remove(T object) {
		synchronized(this) {
			// Scans the full array length rather than count, clearing every slot whose object is
			// equal so add can reuse it.
			int count = anchors.length;
			
			for(int i = 0; i < count; i++) {
				if(object != null && object.equals(objects[i])) {
					wasVisible[i] = visible[i];
					visible[i] = false;
					dispatch(i);
					objects[i] = null;
					anchors[i] = null;
					callbacks[i] = null;
				}
			}
		}
	}
	
	public final void clear() {
		synchronized(this) {
			// Snapshotting visible into wasVisible, then clearing it, makes dispatch send hide to
			// each shown object and nothing to hidden ones.
			System.arraycopy(visible, 0, wasVisible, 0, visible.length);
			Arrays.fill(visible, false);
			
			for(int i = 0; i < count; i++) {
				dispatch(i);
			}
			
			Arrays.fill(objects, null);
			Arrays.fill(anchors, null);
			Arrays.fill(callbacks, null);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void update() {
		synchronized(this) {
			for(int i = 0; i != count; i++) {
				// Anchors are read by reference, so changes their owner makes appear at the next
				// update.
				if(anchors[i] != null) {
					positions[i * 3 + 0] = anchors[i][0];
					positions[i * 3 + 1] = anchors[i][1];
					positions[i * 3 + 2] = anchors[i][2];
				}
			}
			
			for(int i = 0; i < count; i++) {
				Matrix4 m = matrix;
				float p[] = positions, sp[] = screenPositions;
				Callback<T> callback = callbacks[i];
				Object object = objects[i];
				
				if(callback != null) {
					wasVisible[i] = visible[i];
					boolean isVisible = callback.isVisible((T)object);
					
					// Projection runs for objects visible now or before, so an object leaving view
					// still gets fresh coordinates for its hide call.
					if(wasVisible[i] || isVisible) {
						float mx = m.values[0], my = m.values[4], mz = m.values[8], mw = m.values[12];
						float px = p[i * 3 + 0], py = p[i * 3 + 1], pz = p[i * 3 + 2];
						sp[i * 3 + 0] = px * mx + py * my + pz * mz + mw;
						
						mx = m.values[1];
						my = m.values[5];
						mz = m.values[9];
						mw = m.values[13];
						sp[i * 3 + 1] = px * mx + py * my + pz * mz + mw;
						
						mx = m.values[2];
						my = m.values[6];
						mz = m.values[10];
						mw = m.values[14];
						sp[i * 3 + 2] = px * mx + py * my + pz * mz + mw;
						
						mx = m.values[3];
						my = m.values[7];
						mz = m.values[11];
						mw = m.values[15];
						// Dividing by w yields normalized device coordinates; clip (2, -1, 0.5, 4)
						// becomes (0.5, -0.25, 0.125).
						float iw = 1.0f / (px * mx + py * my + pz * mz + mw);
						sp[i * 3 + 0] *= iw;
						sp[i * 3 + 1] *= iw;
						sp[i * 3 + 2] *= iw;
						
						px = screenPositions[i * 3 + 0];
						py = screenPositions[i * 3 + 1];
						pz = screenPositions[i * 3 + 2];
						// Visible only when the callback agrees and the point lies strictly inside
						// -1..1 on all three axes.
						visible[i] = isVisible && -1.0f < px && px < 1.0f && -1.0f < py && py < 1.0f && -1.0f < pz && pz < 1.0f;
					}
				}
			}
			
			for(int i = 0; i < count; i++) {
				dispatch(i);
			}
			
			for(Runnable listener : listeners.values()) {
				if(listener != null) {
					listener.run();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void dispatch(int i) {
		Callback<T> c = callbacks[i];
		Object o = objects[i];
		
		if(c == null) {
			return;
		}
		
		boolean invisible = !wasVisible[i];
		boolean visible = this.visible[i];
		
		float p[] = screenPositions, px = p[i * 3 + 0], py = p[i * 3 + 1];
		// Maps device coordinates to pixels with y flipped: at 800 by 600, (0.5, -0.25) gives x
		// 1.5/2*800 = 600 and y 1.25/2*600 = 375.
		int x = (int)((px + 1.0f) / 2.0f * viewWidth), y = (int)((1.0f - py) / 2.0f * viewHeight);
		
		// Hidden before and still hidden calls nothing.
		if(visible && !invisible) {
			c.refresh((T)o, x, y);
		} else if(visible && invisible) {
			c.show((T)o, x, y);
		} else if(!visible && !invisible) {
			c.hide((T)o, x, y);
		}
	}
}
