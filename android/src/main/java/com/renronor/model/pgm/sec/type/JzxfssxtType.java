package com.renronor.model.pgm.sec.type;

/**
 * Kinds of building fire safety equipment (a POSE's secType).
 */
public enum JzxfssxtType {
    HYDRANT(1), EXTINGUISHER(2), ALARM(3), SPRINKLER(4), EXIT(5);

    private final int value;

    JzxfssxtType(int value) {
        this.value = value;
    }

    /** The kind with this value, or null. */
    public static JzxfssxtType get(int value) {
        for (JzxfssxtType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
