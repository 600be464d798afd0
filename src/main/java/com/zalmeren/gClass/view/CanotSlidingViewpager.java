/*
 * ViewPager whose swiping can be switched off at runtime; while it is off, touches still pass
 * through except moves that drag rightward.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanotSlidingViewpager extends ViewPager {
		private boolean isCanScroll=true;  

		public CanotSlidingViewpager(Context context,AttributeSet attributeSet){
			super(context, attributeSet);
		}

		public CanotSlidingViewpager(Context context) {
			super(context);
		}
		
		/**
		 * Last accepted touch X; it is not updated when a move is swallowed, so later moves are
		 * measured from the last position that was let through.
		 */
		private float beforeX;

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			
			if (isCanScroll) {
			    return super.dispatchTouchEvent(ev);  	
			  }  	
			else {  	
			    // Block swipes to the right while scrolling is disabled
			    switch (ev.getAction()) {  	
			    case MotionEvent.ACTION_DOWN: {  	
			        beforeX = ev.getX();  	
			        break;
			    }  	
			    case MotionEvent.ACTION_MOVE: {  	
			        // Example: down at x=100, then a move to 110 gives diff 10 and is swallowed; a
			        // move to 90 gives -10, is dispatched and resets beforeX to 90.
			        float diff = ev.getX() - beforeX;  	
			        if(diff>0)
			        	return true;
			        beforeX = ev.getX();  		
			        break;
			    }
			    }  
			    return super.dispatchTouchEvent(ev);
			} 
		}

		public boolean isScrollble(){
			return isCanScroll;
		}
		
		public void setScrollble(boolean isCanScroll){
			this.isCanScroll=isCanScroll;
		}

	}
