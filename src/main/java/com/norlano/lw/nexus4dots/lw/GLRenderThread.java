/*
 * Runs OpenGL rendering on its own thread. Other threads change the state flags through setSize,
 * setSurface, surfaceDestroyed, onPause, onResume and requestRender, always under the shared lock
 * followed by notifyAll. guardedRun waits on that lock until it is unpaused, has a surface, an EGL
 * context, a positive size and a due frame. It then creates the surface and notifies the renderer
 * as needed, draws, and swaps. Ownership of the EGL context passes through GLThreadManager's
 * tryAcquire and releaseOwner.
 */
package com.norlano.lw.nexus4dots.lw;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLRenderThread extends Thread {
	/**
	 * Monitor guarding the state flags; every wait and notifyAll in this class goes through it.
	 */
	private final GLThreadManager lock;
	private boolean paused;
	private GLSurfaceView.EGLConfigChooser configChooser;
	private GLSurfaceView.EGLContextFactory contextFactory;
	private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
	private GLSurfaceView.GLWrapper glWrapper;
	private boolean sizeChanged;
	/**
	 * Unlike the other state, this queue is read under this object's monitor, not the lock.
	 */
	private ArrayList<Runnable> eventQueue;
	private EglHelper eglHelper;
	private boolean hasSurface;
	private boolean surfaceReleased;
	public boolean exited;
	private boolean eglContextValid;
	private boolean hasEvents;
	private int width;
	private int height;
	private boolean renderPending;
	private int renderMode;

	/**
	 * Written by GLThreadManager to record which thread currently holds the EGL context.
	 */
	GLRenderThread owner;

	public SurfaceHolder surfaceHolder;

	private GLSurfaceView.Renderer renderer;

	GLRenderThread(GLSurfaceView.Renderer renderer,
			GLSurfaceView.EGLConfigChooser chooser,
			GLSurfaceView.EGLContextFactory contextFactory,
			GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory,
			GLSurfaceView.GLWrapper wrapper) {
		this.lock = new GLThreadManager(this);
		this.sizeChanged = true;
		this.eventQueue = new ArrayList<Runnable>();
		this.exited = false;
		this.width = 0;
		this.height = 0;
		// The first frame starts pending, in continuous mode.
		this.renderPending = true;
		this.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		this.renderer = renderer;
		this.configChooser = chooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = wrapper;
	}

	/**
	 * Meant to be called with the lock held. It does nothing when no context is valid, so repeated
	 * calls are harmless.
	 */
	private void releaseEglContextLocked() {
		if (this.eglContextValid) {
			this.eglContextValid = false;
			this.eglHelper.destroyContext();
			this.lock.releaseOwner(this);
		}
	}

	private void guardedRun() throws InterruptedException {
		this.eglHelper = new EglHelper(this.configChooser,
				this.contextFactory, this.surfaceFactory, this.glWrapper);

		try {
			GL10 gl = null;

			// Starts true so that the first drawn frame is preceded by onSurfaceChanged.
			boolean doRenderNotification = true;

			boolean createRenderer = true;

			renderLoop:
			while (true) {
				if (shouldExit())
					break;

				boolean acquiredContext;
				boolean createEglSurface;
				boolean runEvents;
				int w;
				int h;
				// Update the pause state.
				synchronized (this.lock) {
					acquiredContext = false;
					while (true) {
						if (this.paused)
							releaseEglContextLocked();

						if (!this.hasSurface) {
							// Part of a handshake: setting surfaceReleased and notifying wakes
							// surfaceDestroyed, which is blocked until the context is gone.
							if (!this.surfaceReleased) {
								releaseEglContextLocked();
								this.surfaceReleased = true;
								this.lock.notifyAll();
							}
						} else {
							// A context is acquired only while a surface exists. The new context
							// also marks a frame pending, so something is drawn right away.
							if ((!this.eglContextValid)
									&& (this.lock.tryAcquire(this))) {
								this.eglContextValid = true;

								this.eglHelper.start();

								this.renderPending = true;
								acquiredContext = true;
							}
						}

						if (this.exited)
							break renderLoop;

						if (this.hasEvents) {
							this.hasEvents = false;
							runEvents = true;
							createEglSurface = false;
							h = 0;
							w = 0;
							break;
						}

						// Sleeps until a frame can and should be drawn. In continuous mode a
						// pending request is not needed.
						if (this.paused || (!this.hasSurface)
								|| (!this.eglContextValid) || (this.width <= 0)
								|| (this.height <= 0)
								|| (!this.renderPending && (this.renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY))) {
							this.lock.wait();
							continue;
						}

						createEglSurface = this.sizeChanged;
						w = this.width;
						h = this.height;
						this.sizeChanged = false;
						this.renderPending = false;

						// The surface came back after being released, so the EGL surface must be
						// recreated.
						if (this.hasSurface && this.surfaceReleased) {
							this.surfaceReleased = false;
							this.lock.notifyAll();
							createEglSurface = true;
						}
						runEvents = false;
						break;
					}
				}

				// Runs queued events until the queue is empty, then goes back to the state check.
				// If exit is requested in between, the whole render loop ends.
				if (runEvents) {
					Runnable event;
					do {
						event = takeEvent();
						if (event == null)
							continue renderLoop;
						event.run();
					} while (!shouldExit());
					break;
				}

				// A fresh context has no surface and no renderer setup yet, so both steps are
				// forced.
				if (acquiredContext) {
					createEglSurface = true;
					createRenderer = true;
				}

				if (createEglSurface) {
					gl = (GL10) this.eglHelper
							.createSurface(this.surfaceHolder);
					doRenderNotification = true;
				}

				if (createRenderer) {
					this.renderer.onSurfaceCreated(gl,
							this.eglHelper.eglConfig);
					createRenderer = false;
				}

				if (doRenderNotification) {
					this.renderer.onSurfaceChanged(gl, w, h);
					doRenderNotification = false;
				}

				if ((w > 0) && (h > 0)) {
					this.renderer.onDrawFrame(gl);

					this.eglHelper.swap();
					// Sleeps 1 ms after each swap, giving other threads a chance to run between
					// frames.
					Thread.sleep(1);
				}
			}

		} finally {
			// Runs even when the loop ends through an interrupt, so the context is released and
			// EGL is terminated in every case.
			synchronized (this.lock) {
				releaseEglContextLocked();
				this.eglHelper.terminate();
			}
		}
	}

	private boolean shouldExit() {
		synchronized (this.lock) {
			return this.exited;
		}

	}

	private Runnable takeEvent() {
		synchronized (this) {
			if (this.eventQueue.size() > 0) {
				return this.eventQueue.remove(0);
			}
			return null;
		}

	}

	public void requestRender() {
		synchronized (this.lock) {
			this.renderPending = true;
			this.lock.notifyAll();
		}

	}

	public void setRenderMode(int renderMode) {
		// Only modes from RENDERMODE_WHEN_DIRTY to RENDERMODE_CONTINUOUSLY are accepted.
		if ((GLSurfaceView.RENDERMODE_WHEN_DIRTY > renderMode)
				|| (renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
			throw new IllegalArgumentException("renderMode");
		}
		synchronized (this.lock) {
			this.renderMode = renderMode;
			// Only continuous mode makes new frames due, so only that mode needs to wake the
			// thread.
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
				this.lock.notifyAll();
		}

	}

	public void setSize(int width, int height) {
		synchronized (this.lock) {
			this.width = width;
			this.height = height;
			this.sizeChanged = true;
			this.lock.notifyAll();
		}

	}

	public void setSurface(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		synchronized (this.lock) {
			this.hasSurface = true;
			this.lock.notifyAll();
		}

	}

	public void surfaceDestroyed() {
		synchronized (this.lock) {
			this.hasSurface = false;
			this.lock.notifyAll();
			// Blocks the caller until the render thread reports the surface released, dies, or
			// exits. An interrupt restores the flag, and the wait continues.
			while ((!this.surfaceReleased) && (isAlive()) && (!this.exited))
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}

	}

	public void onPause() {
		synchronized (this.lock) {
			this.paused = true;
			this.lock.notifyAll();
		}

	}

	public void onResume() {
		synchronized (this.lock) {
			this.paused = false;
			// Forces one frame after resuming, even in render-when-dirty mode.
			this.renderPending = true;
			this.lock.notifyAll();
		}

	}

	public void requestExitAndWait() {
		synchronized (this.lock) {
			this.exited = true;
			this.lock.notifyAll();
		}
		try {
			// Returns only after run has finished, including its cleanup.
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

	}

	public void run() {
		setName("GLThread " + getId());
		try {
			guardedRun();
		} catch (InterruptedException e) {
		} finally {
			this.lock.threadExited(this);
		}
	}
}
