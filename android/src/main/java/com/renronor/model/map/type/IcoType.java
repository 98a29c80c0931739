package com.renronor.model.map.type;

/**
 * The icons of PICON shapes (a Shop's ico value). The name, lower-cased, names the icon image.
 */
public enum IcoType {
    TOILET(1, "Toilet"), ELEVATOR(2, "Elevator"), ESCALATOR(3, "Escalator"), STAIRS(4, "Stairs"),
    ATM(5, "Atm"), INFO(6, "Info");

    private final int value;
    private final String name;

    IcoType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The icon with this value, or null. */
    public static IcoType get(int value) {
        for (IcoType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
