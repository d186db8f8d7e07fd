// Stand-in for the AndEngine game engine: the game activity's content view. It draws nothing; it
// hands its MotionEvents to the engine's scene as TouchEvents in camera coordinates and, while
// resumed, updates the engine about 30 times a second on the main looper.
package org.andengine.opengl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private static final long UPDATE_INTERVAL_MILLIS = 1000 / 30;

	private final Engine mEngine;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mLastUpdate;
	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			mEngine.onUpdate((now - mLastUpdate) / 1000f);
			mLastUpdate = now;
			mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
		}
	};

	public RenderSurfaceView(Context pContext, Engine pEngine) {
		super(pContext);
		mEngine = pEngine;
	}

	public void onResume() {
		mHandler.removeCallbacks(mUpdate);
		mLastUpdate = SystemClock.uptimeMillis();
		mHandler.postDelayed(mUpdate, UPDATE_INTERVAL_MILLIS);
	}

	public void onPause() {
		mHandler.removeCallbacks(mUpdate);
	}

	/** Takes every gesture, so that its moves and its end come here too. */
	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		Camera camera = mEngine.getCamera();
		float x = pEvent.getX();
		float y = pEvent.getY();
		if (camera != null && getWidth() > 0 && getHeight() > 0) {
			x = camera.getXMin() + x * camera.getWidth() / getWidth();
			y = camera.getYMin() + y * camera.getHeight() / getHeight();
		}
		mEngine.onTouchEvent(new TouchEvent(pEvent.getActionMasked(), x, y));
		return true;
	}
}
