package com.renronor.model.map.type;

/**
 * What a Shop of a floor plan is (its t value): the floor outline (BG), a store (STR), a shape
 * drawn greyed out (DSBLD), an area (REGION), a point icon (PICON) or a void such as an atrium
 * (EMPTY).
 */
public enum ShapeType {
    BG(1), STR(2), DSBLD(3), REGION(4), PICON(5), EMPTY(6);

    private final int value;

    ShapeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
