/*
 * Holds one floor's plan data in six id-keyed maps, one per kind of element; there are no setters,
 * and each getter returns the live map.
 */
package com.renronor.model.map;

import com.renronor.model.map.fs.POFS;

import java.util.HashMap;

/**
 * One floor: its shops (g) and points, each map keyed by id. level 1 is the ground floor.
 */
public class Floor {
    /**
     * Shops and points name their floor by this id in floorId, not by level.
     */
    private int id;
    private int level;
    private String nm;
    /**
     * Holds every plan shape, not only stores: outlines, atria and icons are Shop entries too,
     * told apart by t.
     */
    private HashMap<Integer, Shop> g;
    private HashMap<Integer, POI> pois;
    private HashMap<Integer, POP> pops;
    private HashMap<Integer, POFS> pofs;
    private HashMap<Integer, PON> pons;
    private HashMap<Integer, POSE> poses;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getNm() {
        return nm;
    }

    public HashMap<Integer, Shop> getG() {
        return g;
    }

    public HashMap<Integer, POI> getPois() {
        return pois;
    }

    public HashMap<Integer, POP> getPops() {
        return pops;
    }

    public HashMap<Integer, POFS> getPofs() {
        return pofs;
    }

    public HashMap<Integer, PON> getPons() {
        return pons;
    }

    public HashMap<Integer, POSE> getPoses() {
        return poses;
    }
}
