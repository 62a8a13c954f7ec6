package com.norlano.lw.nexus4dots.lw;

/**
 * Running this asks the renderer's engine to render once.
 */
class RenderTask implements Runnable {
	
	RenderTask(DotsRenderer2 renderer) {
		this.renderer = renderer;
	}
	
	final DotsRenderer2 renderer;
	@Override
	public void run() {
		this.renderer.engine.requestRender();
	}

}
