/*
 * Main-looper message callback that runs FrameLoop work by message code. Code 1 is a background
 * tick that reposts itself about once a second only while no screen is attached; code 2 runs a
 * single tick; code 3, under the lock, starts GPS when keepAlive is set or kicks off the
 * background loop otherwise, then runs any pending second-screen task; code 4 renders the
 * FrameTarget carried in msg.obj. Unknown codes return false so the Handler falls back to its own
 * handling.
 */
package hr.zalritro.arthur.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class FrameHandler implements Handler.Callback {
	final FrameLoop frameLoop;
	
	FrameHandler(FrameLoop frameLoop) {
		this.frameLoop = frameLoop;
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case 1: // background execution
				{
					final long startTime = SystemClock.uptimeMillis();
	
					// Drops queued repeats so only one background loop runs at a time.
					this.frameLoop.handler.removeMessages(1);
					if (this.frameLoop.noScreens()) {
						if (!this.frameLoop.onBackgroundTick()) {
							this.frameLoop.gpsTracker.stopGps();
						}
	
						// run again about once a second
						long diff = 1000 - (SystemClock.uptimeMillis() - startTime);
						// Example: a tick taking 300 ms schedules the next in 700 ms; one taking
						// 1200 ms gives -200 and reposts at once.
						if (diff > 0)
							this.frameLoop.handler.sendEmptyMessageDelayed(1, diff);
						else
							this.frameLoop.handler.sendEmptyMessage(1);
					}
				}
				break;
	
			case 2:
				if (!this.frameLoop.onBackgroundTick()) {
					this.frameLoop.gpsTracker.stopGps();
				} else {
					if (!this.frameLoop.frameReady)
						this.frameLoop.runDeferred();
				}
	
				break;
	
			case 3:
				synchronized (this.frameLoop.lock) {
					AppLog.debug("BG_SECOND_SCREEN_CMD");
	
					// allow second screen to be rendered
					if (this.frameLoop.keepAlive)
						this.frameLoop.gpsTracker.startGps();
					else
						this.frameLoop.handler.sendEmptyMessage(1);
	
					if (this.frameLoop.secondScreenTask != null) {
						this.frameLoop.secondScreenTask.run();
						this.frameLoop.secondScreenTask = null;
					}
				}
	
				break;
	
			case 4: // render frame
				{
					// Code 4 messages come from FrameLoop.scheduleFrame with the target as obj.
					final FrameTarget view = (FrameTarget)msg.obj;
	
					this.frameLoop.onFrame(view);
				}
	
				break;
	
			default:
				return false;
		}
	
		return true;
	}

}
