package de.syrevel.android.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns taps and swipes into callbacks. Subclasses override the callbacks
 * they need; the defaults do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/** Minimum distance in pixels for a swipe. */
	private static final int SWIPE_THRESHOLD = 100;
	
	/** Minimum speed in pixels per second for a swipe. */
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	
	private final GestureDetector gestureDetector;
	
	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return getGestureDetector().onTouchEvent(event);
	}
	
	/**
	 * @return the gestureDetector
	 */
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
	
	public void onTap() {
	}
	
	public void onSwipeTop() {
	}
	
	public void onSwipeBottom() {
	}
	
	public void onSwipeLeft() {
	}
	
	public void onSwipeRight() {
	}
	
	private final class GestureListener extends SimpleOnGestureListener {
		
		/**
		 * Must return true, otherwise the detector reports no fling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onTap();
			return true;
		}
		
		/**
		 * The larger of the two distances decides between a horizontal and a vertical swipe. Both
		 * the distance and the speed in that direction must exceed their threshold.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(e1 == null || e2 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			if(Math.abs(diffX) > Math.abs(diffY)){
				if(Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD){
					if(diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
			}else{
				if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD){
					if(diffY > 0)
						onSwipeBottom();
					else
						onSwipeTop();
					return true;
				}
			}
			return false;
		}
	}
	
}
