/*
 * Phases of CrossFadeDrawable's cycle; its draw() switches between them.
 */
package com.norlano.lw.nexus4dots;

public enum FadeState {
	STARTING, PAUSED, RUNNING
}
