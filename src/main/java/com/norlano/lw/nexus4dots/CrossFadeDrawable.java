package com.norlano.lw.nexus4dots;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * Shows one layer at a time and cross-fades to the next in a loop, wrapping from the last layer
 * back to the first.
 */
public class CrossFadeDrawable extends LayerDrawable implements Drawable.Callback {

	protected Drawable[] layers;
    
	protected long startTime;
	protected int alpha = 0;
	protected int startAlpha;
	protected int endAlpha;
	protected long durationMs;
	protected long pauseDuration;
	protected int currentIndex;
	protected FadeState state;

	public CrossFadeDrawable(Drawable[] layers) {
		super(layers);
		this.layers = layers;
	}

	/**
     * Begins cycling through the layers, pausing for pause milliseconds and
     * then fading to the next layer over duration milliseconds
     */
	public void startTransition(int duration, int pause) {
		// Set the before/after alpha
		startAlpha = 0;
		endAlpha = 255;
		// Store duration
		durationMs = duration;
		// Store pause duration
		pauseDuration = pause;
		// start animation alarm
		startTime = SystemClock.uptimeMillis();
		state = FadeState.PAUSED;
		currentIndex = 0;
		invalidateSelf();
	}

	/**
	 * startTransition must run first, because switching on a null state throws. Drawing ends by
	 * invalidating itself, so a new frame is always requested.
	 */
	@Override
	public void draw(Canvas canvas) {
		boolean fadeFinished = true; // true when the current fade has finished
		switch (state) {
		case STARTING:
			// if we are starting a transition, change to running
			state = FadeState.RUNNING;
			fadeFinished = false;
			break;

		case PAUSED:
			// if paused
			if (SystemClock.uptimeMillis() - startTime < pauseDuration) {
				// continue to pause
				fadeFinished = true;
			} else {
				// switch to running
				startTime = SystemClock.uptimeMillis();
				// startTime was just reset, so the fade starts at alpha 0.
				state = FadeState.RUNNING;
				fadeFinished = false;
			}
			break;

		}

		// animating
		if (startTime >= 0) {
			// the percentage of the duration we are at, unbounded
			float normalized = (float) (SystemClock.uptimeMillis() - startTime)
					/ durationMs;

			// check if we are done or not
			fadeFinished = normalized >= 1.0f;

			// if the normalized time is > 1, just set the full time, to avoid
			// overflow
			final float contribution = (endAlpha - startAlpha)
					* Math.min(normalized, 1.0f);
			// E.g. 250 ms into a 1000 ms fade: normalized 0.25, alpha 63. A zero duration gives
			// full alpha once any time has passed.
			alpha = (int) (startAlpha + contribution);
		}

		// now do the drawing
		switch (state) {
		case RUNNING:
			int firstIndex = currentIndex;
			// With three layers, index 2 fades into index 0.
			int secondIndex = currentIndex + 1 < layers.length ? currentIndex + 1 : 0;

			// call draw on the layer drawables with the appropriate alphas
			final Drawable a = getDrawable(firstIndex);
			final Drawable b = getDrawable(secondIndex);

			// Draw the before image with no alpha
			a.draw(canvas);

			// Skipped at alpha 0, where b would be invisible. b goes back to 255 because it
			// becomes the opaque base layer next cycle.
			if (alpha > 0) {
				// apply the fade alpha to b
				b.setAlpha(alpha);
				// draw
				b.draw(canvas);
				// reset alpha
				b.setAlpha(255);
			}

			// if done, switch to paused and change the current index
			if (fadeFinished) {
				// The next pause is timed from this frame.
				currentIndex = secondIndex;
				startTime = SystemClock.uptimeMillis();
				state = FadeState.PAUSED;
			}

			break;
		default:
			// we just want to draw the bottom image
			getDrawable(currentIndex).draw(canvas);
			break;
		}
		// always invalidate since we may have more to draw here
		invalidateSelf();
	}

}
