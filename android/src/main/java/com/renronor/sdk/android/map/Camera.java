/*
 * Holds a map view position as plain mutable state: the center x and y, a floor level, a rotation
 * and a zoom. Only code in this package can build one through the constructor, and outside callers
 * read or change it through the getters and setters.
 */
package com.renronor.sdk.android.map;

import java.io.Serializable;

/**
 * 地图的镜头位置信息，包括中心点的 x,y 坐标、当前层数、旋转角度、放大倍数
 */
public class Camera implements Serializable {
	/**
	 * Package-private, so callers outside this package cannot create a Camera and get one from the
	 * map instead.
	 */
	Camera(float x, float y, int level, float rotation, float zoom) {
        super();
        this.posX = x;
        this.posY = y;
        this.floorLevel = level;
        this.rotation = rotation;
        this.zoom = zoom;
    }
	public void setX(float x){
		this.posX =x;
	}
	public void setY(float y) {
        this.posY = y;
    }

    public void setFloorLevel(int lv) {
        this.floorLevel = lv;
    }
    
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public int getFloorLevel(){
        return floorLevel;
    }

    public float getRotation() {
        return rotation;
    }

    public float getZoom() {
        return zoom;
    }

    private float posX;
    private float posY;
    private int floorLevel;
    private float rotation;
    private float zoom;
}
