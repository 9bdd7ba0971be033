/*
 * Runs as a service that places a 1×1 transparent overlay window at the top-left of the screen
 * when created and removes it when destroyed. The window cannot take focus, so key input keeps
 * going to other windows. A touch listener moves the overlay by the finger's offset from where the
 * touch began.
 */
package ru.alleno.agentp2;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class AgentP2Fly extends Service{
	public static final int REQUEST_CODE = 1234;
	private static final String TAG = "AgentP2Fly";
	private ImageView chatHead;
	private WindowManager windowManager;
  private int size = 1;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate() {
		super.onCreate();

		//this code is for dragging the chat head
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		chatHead = new ImageView(this);
		chatHead.setImageResource(android.R.color.transparent);
		chatHead.setMaxHeight(size);
		chatHead.setMaxWidth(size);

		// On API level 26 and above, overlays must use TYPE_APPLICATION_OVERLAY, and older levels
		// use TYPE_PHONE.
		final int verId=Build.VERSION.SDK_INT;

		final int APIID = verId < 26?WindowManager.LayoutParams.TYPE_PHONE:	WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

		// The arguments are width, height, x, y, window type, flags and pixel format. Width and
		// height are both size (1 pixel).
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(size,
				size,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				APIID,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;

		windowManager.addView(chatHead, params);

		try {
			// ACTION_DOWN records the window position and the raw touch point. ACTION_MOVE adds
			// the finger's offset to that position, so a start x of 10 with the touch moving from
			// 100 to 130 gives x = 40. The listener returns false for every event.
			chatHead.setOnTouchListener(new View.OnTouchListener() {
				private WindowManager.LayoutParams paramsF = params;
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							initialX = paramsF.x;
							initialY = paramsF.y;
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							break;
						case MotionEvent.ACTION_UP:
							break;
						case MotionEvent.ACTION_MOVE:
							paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
							paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

							windowManager.updateViewLayout(chatHead, paramsF);
							break;
						default:
							break;
					}
					return false;
				}
			});
		}
		catch (Exception e){
			Log.e("AgentP2Fly","onCreate: catch (Exception e)" + e.getMessage());
			}
	}

	@Override
	public void onDestroy() {
		// The view is removed only if onCreate created it, which keeps the WindowManager from
		// being asked to remove a view it never received.
		super.onDestroy();
		if (chatHead != null) {
			chatHead.setImageResource(0);
			windowManager.removeView(chatHead);
		}
	}


}
