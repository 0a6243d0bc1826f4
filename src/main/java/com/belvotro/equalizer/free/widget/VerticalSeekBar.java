package com.belvotro.equalizer.free.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The equalizer's band slider: a SeekBar that stands upright. It is measured with width and height
 * swapped and drawn rotated; a touch along its height sets the progress (bottom 0, top max) and is
 * reported to the listener as the user's.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * The thumb is placed again for the swapped size after every change of progress.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) listener.onStartTrackingTouch(this);
				trackTouch(event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event.getY());
				if (listener != null) listener.onStopTrackingTouch(this);
				break;
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) listener.onStopTrackingTouch(this);
				break;
		}
		return true;
	}

	/**
	 * The listener hears the change once, as the user's.
	 */
	private void trackTouch(float y) {
		int progress = Math.round(getMax() * (getHeight() - y) / getHeight());
		progress = Math.max(0, Math.min(getMax(), progress));

		if (progress != getProgress()) {
			super.setOnSeekBarChangeListener(null);
			setProgress(progress);
			super.setOnSeekBarChangeListener(listener);
			if (listener != null) listener.onProgressChanged(this, progress, true);
		}
	}
}
