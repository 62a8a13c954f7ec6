package com.norlano.lw.nexus4dots.lw;

class GLThreadManager {

	final GLRenderThread thread;

	GLThreadManager(GLRenderThread thread) {
		this.thread = thread;
	}

	/**
	 * Clears ownership only if the exiting thread holds it, and wakes all waiters either way.
	 */
	public synchronized void threadExited(GLRenderThread thread) {
		thread.exited = true;
		if (this.thread.owner == thread)
			this.thread.owner = null;
		notifyAll();
	}

	/**
	 * Tries once to acquire the right to use an EGL context. Does not block.
	 * 
	 * @param thread
	 *            The thread that will use EGL
	 * @return true if the right to use an EGL context was acquired.
	 */
	public synchronized boolean tryAcquire(GLRenderThread thread) {
		if (this.thread.owner == thread || this.thread.owner == null) {
			this.thread.owner = thread;
			notifyAll();
			return true;
		}
		return false;
	}

	public synchronized void releaseOwner(GLRenderThread thread) {
		// Only the owner's release clears ownership; waiters are notified in every case.
		if (this.thread.owner == thread) {
			this.thread.owner = null;
		}
		notifyAll();
	}
}
