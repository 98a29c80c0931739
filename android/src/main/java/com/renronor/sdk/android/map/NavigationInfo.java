/*
 * One step of a navigation route, as built by NavigationBuilder: start and end Locations, the turn
 * angle, a turn text, a nearby-place text and the step length. Every field is set once in the
 * constructor and only read afterwards.
 */
package com.renronor.sdk.android.map;

import com.renronor.sdk.android.model.Location;

public class NavigationInfo {

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}

	public float getTurn() {
		return turn;
	}

	public String getTurnDescription() {
		return turnDescription;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public float getLength() {
		return length;
	}

	private Location from;
	private Location to;
	/**
	 * Radians from NavigationBuilder's angle calculation. It is 0 for a step that reaches a new
	 * floor, and Infinity for the arrival step or one that leaves the floor.
	 */
	private float turn;
	private String turnDescription;
	private String locationDescription;
	/**
	 * Straight-line distance from from to to, in Location units.
	 */
	private float length;

	public NavigationInfo(Location from, Location to, float turn, String turnDescription, String locationDescription,
			float length) {
		super();
		this.from = from;
		this.to = to;
		this.turn = turn;
		this.turnDescription = turnDescription;
		this.locationDescription = locationDescription;
		this.length = length;
	}

	@Override
	public String toString() {
		return "NavigationInfo{" +
				"from=" + from +
				", to=" + to +
				", turn=" + turn +
				", turnDescription='" + turnDescription + '\'' +
				", locationDescription='" + locationDescription + '\'' +
				", length=" + length +
				'}';
	}
	
}
