package com.renronor.sdk.android.map;

/**
 * Marker 类，Map.addMarker 方法使用的参数。
 * */
public class Marker {
	/**
	 * 初始化 Marker 类的构造函数
	 * @param x Marker 显示位置的 x 坐标
	 * @param y Marker 显示位置的 y 坐标
	 * @param level Marker 所在的楼层
	 * @param ax 0.0 ~ 1.0，Marker 锚点位置的 x 坐标（如果锚点为中心，则为0.5）
	 * @param ay 0.0 ~ 1.0，Marker 锚点位置的 y 坐标
	 */
	public Marker(float x, float y, int level, float ax, float ay) {
		this.posX = x;
		this.posY = y;
		this.floorLevel = level;
		this.anchorX = ax;
		this.anchorY = ay;
	}
	
	/**
	 * 初始化 Marker 类的构造函数
	 * @param x Marker 显示位置的 x 坐标
	 * @param y Marker 显示位置的 y 坐标
	 * @param level Marker 所在的楼层
	 */
	public Marker(float x, float y, int level) {
		this.posX = x;
		this.posY = y;
		this.floorLevel = level;
		// The default anchor is the horizontal center and the far y edge. In Android view
		// coordinates that puts the bottom-center of the marker at (x, y).
		this.anchorX = 0.5f;
		this.anchorY = 1.0f;
	}
	
	public void setX(float x) {
		this.posX = x;
	}
	
	public void setY(float y) {
		this.posY = y;
	}
	
	public void setFloorLevel(int level) {
		this.floorLevel = level;
	}
	
	/**
	 * Anchor setters do not check the documented 0.0 to 1.0 range.
	 */
	public void setAnchorX(float ax) {
		this.anchorX = ax;
	}
	
	public void setAnchorY(float ay) {
		this.anchorY = ay;
	}
	
	public float getX() {
		return posX;
	}
	
	public float getY() {
		return posY;
	}
	
	public int getFloorLevel() {
		return floorLevel;
	}
	
	public float getAnchorX() {
		return anchorX;
	}
	
	public float getAnchorY() {
		return anchorY;
	}
	
	private float posX;
	private float posY;
	private int floorLevel;
	private float anchorX;
	private float anchorY;
}
