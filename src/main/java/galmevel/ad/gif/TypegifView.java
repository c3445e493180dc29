/*
 * Plays a decoded GIF in a View by swapping its background bitmap. setSrc decodes a stream and
 * keeps the first frame. setStart launches a timer thread that raises frameReady once per scaled
 * frame delay. The overridden postInvalidate, driven from onDraw, shows the held frame, fetches
 * the next one and clears the flag. setStop ends the loop after the current sleep.
 */
package galmevel.ad.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import galmevel.out.GifDecoder;

import java.io.InputStream;

public class TypegifView extends View implements Runnable {

	private int width;

	private int height;

	private int delta;

	private GifDecoder decoder;

	private Bitmap bitmap;

	private boolean running = true;

	private Thread thread = null;

	private boolean frameReady = true;

	public TypegifView(Context context) {
		super(context);
	}

	public void setStop() {
		this.running = false;
	}

	public void setStart() {
		this.running = true;
		// A thread is created on the first call and after the last one has ended; while it still
		// runs, a call only sets the flag.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void setSrc(int id) {
		decoder = new GifDecoder();
		decoder.read(getResources().openRawResource(id));
		bitmap = decoder.getFirstFrame();
	}

	public void setSrc(InputStream inputStream) {
		decoder = new GifDecoder();
		decoder.read(inputStream);
		bitmap = decoder.getFirstFrame();
	}

	/**
	 * Arguments come height first, then width; these fixed sizes are zero until set, and onMeasure
	 * reports them while ignoring the parent's specs.
	 */
	public void setSrc(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each draw requests another draw, so drawing never stops; frames only advance when the
		// timer thread has set frameReady.
		postInvalidate();
	}

	@Override
	public void run() {
		while (running) {
			try {
				frameReady = true;
				// Sleeps the frame delay divided by delta in integer math, so a 100 ms delay with
				// delta 2 sleeps 50 ms; setSrc and a nonzero setDelta must come before setStart.
				Thread.sleep(decoder.getDelay() / delta);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void postInvalidate() {
		super.postInvalidate();
		if (decoder != null) {
			if (frameReady) {
				this.setBackgroundDrawable(new BitmapDrawable(bitmap));
				bitmap = decoder.getNextFrame();
				frameReady = false;
			}
		}
	}
}
