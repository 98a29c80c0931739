package com.renronor.model.map;

/**
 * A fire safety equipment point; secType is a JzxfssxtType value.
 */
public class POSE extends Point2D {
    private int secType;

    public int getSecType() {
        return secType;
    }
}
