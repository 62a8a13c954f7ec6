package com.norlano.lw.nexus4dots.lw;

/**
 * Running this asks the renderer's engine to render once.
 */
class RenderTask implements Runnable {
	
	RenderTask(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}
	
	final WallpaperRenderer renderer;
	@Override
	public void run() {
		this.renderer.engine.requestRender();
	}

}
