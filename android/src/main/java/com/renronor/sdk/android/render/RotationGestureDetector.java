/*
 * Turns two-finger touch movement into step-by-step rotation angles. The second pointer going down
 * records a baseline line through both pointers. Each move measures the current line against that
 * baseline and passes the change since the previous move to the listener. Pointer up events and a
 * new first touch stop reporting until a later move sets a new previous angle.
 */
package com.renronor.sdk.android.render;

import android.view.MotionEvent;

public final class RotationGestureDetector {

	private float x1, y1; 
	private float x2, y2; 
	private float angle;
	private float previousAngle;
	private int pointerId1;
	private int pointerId2;
	private boolean rotating = false;
	private RotationListener listener;

    public interface RotationListener
    {
    	void onRotate( float deltaAngle );
    }
	
	public RotationGestureDetector(RotationListener rotationListener)
	{
		listener = rotationListener;
		pointerId1 = MotionEvent.INVALID_POINTER_ID;
		pointerId2 = MotionEvent.INVALID_POINTER_ID;
	}

	public final boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getActionMasked()) 
		{
		case MotionEvent.ACTION_DOWN:
			pointerId1 = event.getPointerId(event.getActionIndex());
			rotating = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerId2 = event.getPointerId(event.getActionIndex());
			if(event.findPointerIndex(pointerId1) != -1)
			{
				x1 = event.getX(event.findPointerIndex(pointerId1));
				y1 = event.getY(event.findPointerIndex(pointerId1));
			}
			x2 = event.getX(event.findPointerIndex(pointerId2));
			y2 = event.getY(event.findPointerIndex(pointerId2));
			rotating = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointerId1 != MotionEvent.INVALID_POINTER_ID
					&& pointerId2 != MotionEvent.INVALID_POINTER_ID) 
			{
				// These values are used when a pointer is absent from the event; that move also
				// clears rotating, so its angle only becomes the new previous angle.
				float nx1=0;
				float ny1=0;
				float nx2=1;
				float ny2=1;
				
				if(event.findPointerIndex(pointerId1) != -1)
				{
					nx1 = event.getX(event.findPointerIndex(pointerId1));
					ny1 = event.getY(event.findPointerIndex(pointerId1));
				}
				else rotating = false;
				
				if(event.findPointerIndex(pointerId2) != -1)
				{ 
					nx2 = event.getX(event.findPointerIndex(pointerId2));
					ny2 = event.getY(event.findPointerIndex(pointerId2));
				}
				else rotating =  false;

				angle = getAngle(nx1, ny1, nx2, ny2);
				
				// The first move after a reset only records previousAngle, so the listener never
				// gets an angle measured from zero.
				if(listener != null && rotating)
					listener.onRotate(angle - previousAngle);
				
				rotating = true;		
				previousAngle = angle;
			}	
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerId2 = MotionEvent.INVALID_POINTER_ID;
			rotating = false;
			break;
		case MotionEvent.ACTION_UP:
			pointerId1 = MotionEvent.INVALID_POINTER_ID;
			rotating = false;
			break;
		}
		
		return true;
	}
	
	/**
	 * Returns the baseline angle minus the current angle in degrees, folded into -180 to 180. A
	 * baseline at 170 degrees and a current line at -170 give 340, which becomes -20.
	 */
	private float getAngle(float newX1, float newY1, float newX2, float newY2) 
	{
		float deltaX = x2 - x1;
		float deltaY = y2 - y1;
		float radians = (float) Math.atan2(deltaY, deltaX);

		float deltaX2 = newX2 - newX1;
		float deltaY2 = newY2 - newY1;
		float radians2 = (float) Math.atan2(deltaY2, deltaX2);

		float diff = radians-radians2;
		float angleF = (float) Math.toDegrees(diff) % 360;
		
		if (angleF < -180.f) angleF += 360.0f;
		if (angleF > 180.f) angleF -= 360.0f;

		return angleF;
	}

}
