package com.renronor.model.map.fs;

import com.renronor.model.map.Point2D;

/**
 * A point of the fire safety plan.
 */
public class POFS extends Point2D {
}
