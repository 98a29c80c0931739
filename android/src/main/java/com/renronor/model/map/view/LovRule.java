package com.renronor.model.map.view;

import java.util.ArrayList;

/**
 * A list of values; in JSON a plain array of numbers. A shop rule holds the four zoom values of one
 * view level, a floor rule the floor alpha first.
 */
public class LovRule extends ArrayList<Float> {
}
