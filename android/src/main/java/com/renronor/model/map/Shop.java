package com.renronor.model.map;

import java.util.List;

/**
 * One shape of a floor plan: a shop, or the floor outline, an atrium or an icon, as t (a ShapeType
 * value) says. type is a ShopType id, viewLevel the index of the mall's shop rule that shows it.
 */
public class Shop {
    private int id;
    private int floorId;
    private int mallId;
    private int t;
    private int type;
    private String nm;
    private int viewLevel;
    /** The outer ring in mall units. */
    private List<Point2D> shape;
    /** An IcoType value, for PICON shapes. */
    private int ico;
    /** Where the icon sits, {x, y}, or null to use the shop's POI. */
    private float[] lr;
    /** Hex RGB or ARGB that overrides the category colour, or null. */
    private String color;
    /** File name of the logo on the map data server, or null. */
    private String logo;

    public int getId() {
        return id;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getMallId() {
        return mallId;
    }

    public int getT() {
        return t;
    }

    public int getType() {
        return type;
    }

    public String getNm() {
        return nm;
    }

    public int getViewLevel() {
        return viewLevel;
    }

    public List<Point2D> getShape() {
        return shape;
    }

    public int getIco() {
        return ico;
    }

    public float[] getLr() {
        return lr;
    }

    public String getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }
}
