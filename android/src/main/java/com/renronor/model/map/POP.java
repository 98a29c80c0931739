package com.renronor.model.map;

/**
 * A point of the walkway graph; each Path joins two of them.
 */
public class POP extends Point2D {
}
