package com.renronor.model.map;

import com.renronor.model.map.view.ViewRule;

import java.util.HashMap;

/**
 * A mall as the map data server sends it (JSON whose keys are these field names). Floors (l) and
 * paths (ps) are keyed by id. Plan coordinates are mall units: ratio mall units make a metre, w and
 * h are the plan's size. The centre of the ground floor's outline stands at lng/lat, and
 * interAngle (radians) turns the plan's axes onto east and south.
 */
public class Mall {
    private int id;
    private String nm;
    private Integer w;
    private Integer h;
    private float ratio;
    private double lng;
    private double lat;
    private float interAngle;
    private ViewRule viewRule;
    private HashMap<Integer, Floor> l;
    private HashMap<Integer, Path> ps;
    /** Fire safety paths. */
    private HashMap<Integer, Path> fsps;

    public int getId() {
        return id;
    }

    public String getNm() {
        return nm;
    }

    public Integer getW() {
        return w;
    }

    public Integer getH() {
        return h;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public float getInterAngle() {
        return interAngle;
    }

    public ViewRule getViewRule() {
        return viewRule;
    }

    public HashMap<Integer, Floor> getL() {
        return l;
    }

    public HashMap<Integer, Path> getPs() {
        return ps;
    }

    public HashMap<Integer, Path> getFsps() {
        return fsps;
    }
}
