/*
 * Custom view that draws a sweep-gradient color ring around a center swatch and lets the user pick
 * a color by touching around it. Touches are turned into a ring position in [0,1), which is stored
 * in the owning ColorDialogPreference and used to recolor indicatorPaint through interpolateColor;
 * onDraw then reads that paint back. The pick is written to colorPreference.selectedColor only
 * when the finger lifts. Drawing and touch math share one origin: half the root view's width
 * across, and centerY plus half the padding down.
 */
package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View {

	/**
	 * Owning preference: it supplies the gradient colors, the initial color and the interpolation,
	 * and it receives ringPosition and selectedColor.
	 */
	final ColorDialogPreference colorPreference;
	
	
	// UI Metrics
		private int     outerRadius   = 200;  // The outer radius for the color Ring
		private int     centerY       = 200; // The center of the color Ring
		private int     innerRadius   = 64;  // The inner radius of the color Ring
		private int     padding       = 50;  // The general padding of this control
	
		// Associated Objects
		
		private Paint   ringPaint     = null; // The Ring Paint
		private Paint   indicatorPaint= null; // The indicator in ring to show current color selecction.
		
		// State Stuff
		private boolean trackingActive= false; // Indicates that user is actively changing the ring position
		
		ColorWheelView(ColorDialogPreference colorPreference, Context context, ColorSelectionCallback colorSelectionCallback, int color) {
			super(context);
			this.colorPreference = colorPreference;
			
			// Calculate metrics
			
			centerY       = outerRadius  = (int) ColorDialogPreference.dipToPixels(getContext(), 128);
			innerRadius   = (int) ColorDialogPreference.dipToPixels(getContext(), 32);
			padding       = (int) ColorDialogPreference.dipToPixels(getContext(), 24);
			
			// Create ring
			
			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The gradient is centered at (0,0) to match the origin onDraw translates to; null
			// positions spread the colors evenly, starting at the positive x axis and going
			// clockwise.
			ringPaint.setShader(new SweepGradient(0.0f, 0.0f, colorPreference.colors, null));   
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(  (int) ColorDialogPreference.dipToPixels(getContext(), 24) );	
		
			// Create Color indicator
			
			indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The indicator paint carries the current pick from construction onward; onTouchEvent
			// sets its color and onDraw reads it.
			indicatorPaint.setColor(color);
			indicatorPaint.setStrokeWidth(5);
			
		
		}   

		@Override 
		protected void onDraw(Canvas canvas) {
			// Draw the ring gradient
			int x= (  this.getRootView().getWidth() /  2 );
		    // A stroke is centered on the oval's edge, so insetting by half the stroke width keeps
		    // the ring's outer edge at outerRadius.
		    float ovalWidth = outerRadius - ringPaint.getStrokeWidth() * 0.5f;
			// Moves the origin to the ring center; onTouchEvent subtracts the same two offsets so
			// touch coordinates line up with the drawing.
			canvas.translate(  x, centerY + (padding/2));           
			
			RectF rect = new RectF(
		    		-   ovalWidth  ,
		    		-  ovalWidth  ,
		    		   ovalWidth ,
		    		  ovalWidth
		    		);
			canvas.drawOval (rect, ringPaint);
			
			// Draw Color Selector Ring
			int color = indicatorPaint.getColor();
			// The outer disc (1.5 × innerRadius) shows the color the dialog opened with and the
			// inner disc shows the current pick; the paint's color is swapped and then restored
			// because that color is the live pick.
			indicatorPaint.setColor(colorPreference.initialColor);
			canvas.drawCircle(0, 0, innerRadius * 1.5f, indicatorPaint);
			indicatorPaint.setColor(color);
			canvas.drawCircle(0, 0, innerRadius, indicatorPaint);
		
			
		
			// Draw indicator Ring
			if (trackingActive) {
				color = indicatorPaint.getColor();
				indicatorPaint.setStyle(Paint.Style.STROKE);
				indicatorPaint.setAlpha(128);
				canvas.drawCircle(0, 0, innerRadius + indicatorPaint.getStrokeWidth(), indicatorPaint);
				indicatorPaint.setStyle(Paint.Style.FILL);
				indicatorPaint.setColor(color);
			}
			
		
		}
		

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				
			// Before layout the root width is 0, so the fallback width is the ring diameter plus
			// padding.
			int x = this.getRootView().getWidth();
			if (x == 0) {
				
				x = outerRadius*2 + padding;
			}

			// Because centerY equals outerRadius, this height is the ring diameter plus padding,
			// split as padding/2 above and below to match the padding/2 offset in onDraw.
			setMeasuredDimension(x, centerY*2 + padding);          
		
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Moves the touch point into the same origin used by onDraw's translate, so (0,0) is
			// the ring center.
			float x      = event.getX()                - (this.getRootView().getWidth() / 2);
			float y      = event.getY()                - (centerY + (padding/2));
			
			switch (event.getAction()) {
			// ACTION_DOWN falls through to ACTION_MOVE, so the first touch already picks a color.
			case MotionEvent.ACTION_DOWN:

			case MotionEvent.ACTION_MOVE:
				// atan2 returns (-π, π]; dividing by 2π and adding 1 to negative results maps this
				// to [0,1). With y pointing down, the angle grows clockwise like the gradient: a
				// touch straight below the center gives π/2 → 0.25, and one straight above gives
				// -0.25 → 0.75.
				float angle  = (float) Math.atan2(y, x);
			    float unit   = (float) (angle / (2*Math.PI));
			    if (unit < 0) {
			      unit += 1;
			    }
			    colorPreference.ringPosition = unit;
			    indicatorPaint.setColor(colorPreference.interpolateColor(colorPreference.colors, unit));
			    invalidate();
		
			  break;
			 
			}
			 
			
			// The color is committed only on lift; returning true keeps the rest of the gesture
			// coming to this view.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				 colorPreference.selectedColor = indicatorPaint.getColor();
			}
			return true;
			
	}

}
