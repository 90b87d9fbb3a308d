/*
 * One-permit counter guarded by synchronized blocks: tryAcquire takes a permit without blocking or
 * returns false, and release adds one back with no upper bound.
 */
package com.lannotor;

public final class ReleaseCounter {
	private int permits = 0;

	public ReleaseCounter() {
		this.permits = 1;
	}

	@SuppressWarnings("unused")
	private boolean isExhausted() {
		synchronized (this) {
			return permits == 0;
		}
	}

	public boolean tryAcquire() {
		synchronized (this) {
			boolean isOk = false;
			if (permits > 0) {
				permits--;
				isOk = true;
			}
			return isOk;
		}
	}

	public void release() {
		synchronized (this) {
			permits++;
		}
	}
}
