/*
 * A text view that shows the current time in a configured SimpleDateFormat pattern, "HH:mm" by
 * default, and refreshes it about once a minute through a Handler on the main looper. Ticking
 * starts on attach and on window focus gain, and all pending messages are cleared on detach or
 * focus loss.
 */
package ipanel.join.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @desc:设定时间格式，将当前系统时间显示出来
 * 
 */
public class TimeTxtView extends TxtView {

	public static final String PROP_FORMAT = "format";

	SimpleDateFormat dateFormat;

	public TimeTxtView(Context context, View data) {
		super(context, data);
		Bind bind = data.getBindByName(PROP_FORMAT);
		if (bind != null) {
			// A custom pattern is formatted with Locale.CHINA, while the default pattern uses the
			// device's default locale.
			dateFormat = new SimpleDateFormat(bind.getValue().getvalue(),
					Locale.CHINA);
		} else {
			dateFormat = new SimpleDateFormat("HH:mm");
		}

	}

	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Calendar calendar = Calendar.getInstance();
			setText(dateFormat.format(calendar.getTime()));
			int ss = calendar.get(Calendar.SECOND);
			// The next update is scheduled for the next minute boundary: at 12:30:45 the delay is
			// (60-45)*1000 = 15000 ms. Milliseconds are ignored, so the update lands slightly
			// after the minute turns.
			sendEmptyMessageDelayed(0, (60 - ss) * 1000);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			startTick();
		} else {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	public void startTick() {
		// Removing any pending tick first keeps a single chain running when attach and focus both
		// call startTick.
		uiHandler.removeMessages(0);
		uiHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTick();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the self-rescheduling chain so the handler stops updating the detached view.
		uiHandler.removeCallbacksAndMessages(null);
	}
}
