/*
 * Gives each registered object a colour key and finds the object again from a colour read back
 * from the pick pass. allocateId hands out keys by stepping three counters, then stores the key
 * under the object and the object under its class and key. toColorFloats turns a key into the
 * cPick value a marker draws with. getObjectAt and hasPickAt map an RGB triple back to an object.
 * MapScene.build calls reset before its markers are made.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Маппинг объект -> цвет для пикинга.
 * Каждому объекту назначается уникальный цвет (3 байта), по которому
 * затем находится сам объект.
 */
public final class PickColorRegistry {
    private int lastId = -1;
    private final int[] counters = new int[3];
    private List<Integer> freeIds = new ArrayList<Integer>();

    /**
     * Преобразует (r,g,b) в 24-битный ключ.
     */
    private static int encodeColor(int[] rgb) {
        // Channel 0 becomes the high byte. Example: {2, 0, 0} packs to 131072 (0x020000), and
        // toColorFloats turns that back into 2/255, 0, 0, 1.
        return (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }

    /**
     * Преобразует 24-битный ключ в RGB float[4] (alpha = 1).
     */
    public static float[] toColorFloats(int packed) {
        return new float[]{
                ((packed >> 16) & 0xFF) / 255.0f,
                ((packed >> 8) & 0xFF) / 255.0f,
                (packed & 0xFF) / 255.0f,
                1.0f
        };
    }

    // Отображение: объект -> pick-цвет
    private Map<Object, Integer> idByObject = new HashMap<Object, Integer>();

    // Все объекты, сгруппированные по классу
    private Map<Class, Map<Integer, Object>> objectsByClass = new HashMap<Class, Map<Integer, Object>>();

    private Map<Class, List<RenderPass.PassCallback>> callbacksByClass = new HashMap<Class, List<RenderPass.PassCallback>>();

    /**
     * True when any class with callbacks registered holds an object under the given colour. Each
     * class checked gains an entry in objectsByClass through objectsFor.
     */
    public final boolean hasPickAt(GlRenderer engine, int screenX, int screenY, int[] pickColor) {
        boolean handled = false;
        for (Map.Entry<Class, List<RenderPass.PassCallback>> entry : callbacksByClass.entrySet()) {
            Object target = objectsFor(entry.getKey()).get(encodeColor(pickColor));
            if (target != null) {
                for (RenderPass.PassCallback callback : entry.getValue()) {
                    entry.getKey();
                }
                handled = true;
            }
        }
        return handled;
    }

    public final void reset() {
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        objectsByClass.clear();
        idByObject.clear();
    }

    /**
     * Creates and stores an empty map on first use, so callers never get null.
     */
    private Map<Integer, Object> objectsFor(Class klass) {
        Map<Integer, Object> map = objectsByClass.get(klass);
        if (map == null) {
            map = new HashMap<Integer, Object>();
            objectsByClass.put(klass, map);
        }
        return map;
    }

    /**
     * Выделяет новый уникальный pick-цвет для объекта.
     * Повторные вызовы с тем же объектом возвращают тот же цвет.
     */
    public final int allocateId(Class klass, Object object) {
        synchronized (counters) {
            // Lookup uses the object's equals and hashCode, so equal objects share one colour.
            if (idByObject.get(object) != null) {
                lastId = idByObject.get(object);
                return lastId;
            }

            if (freeIds.isEmpty()) {
                // Counters step by 2, so every channel value stays even. Channel 0 rolls over into
                // channel 1, and channel 1 into channel 2. Example: after {254, 0, 0} comes {0, 2,
                // 0}.
                counters[0] += 2;
                if (counters[0] > 255) {
                    counters[0] = 0;
                    counters[1] += 2;
                    if (counters[1] > 255) {
                        counters[1] = 0;
                        counters[2] += 2;
                        if (counters[2] > 255) {
                            counters[2] = 0;
                        }
                    }
                }
                lastId = encodeColor(counters);
            } else {
                // Reused keys are taken from the end of freeIds.
                lastId = freeIds.get(freeIds.size() - 1);
                freeIds.remove(freeIds.size() - 1);
            }

            idByObject.put(object, lastId);
            objectsFor(klass).put(lastId, object);
            return lastId;
        }
    }

    /**
     * Возвращает объект по pick-цвету.
     */
    public final Object getObjectAt(Class klass, int[] rgb) {
        return objectsFor(klass).get(encodeColor(rgb));
    }
}
