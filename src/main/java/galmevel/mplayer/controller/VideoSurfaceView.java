package galmevel.mplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import galmevel.mplayer.player.FrameListener;
import galmevel.mplayer.player.VideoSizeListener;
import galmevel.mplayer.player.VideoMode;

import java.nio.ByteBuffer;

/**
 * Receives the video size and raw frames, and draws each frame scaled into videoRect according to
 * the current VideoMode.
 */
public class VideoSurfaceView extends SurfaceView implements
		VideoSizeListener, FrameListener {

	protected int videoWidth;
	protected int videoHeight;
	private volatile VideoMode videoMode = VideoMode.FIT;
	private SurfaceCallback surfaceCallback;
	private Bitmap frameBitmap;
	private Rect videoRect;
	/**
	 * rectLeft and rectTop stay -1 until the FIT branch of computeVideoRect has run. setVideoMode
	 * checks for a negative value to know it must compute the rect rather than reuse it.
	 */
	private int rectLeft = -1;
	private int rectTop = -1;
	private int rectRight;
	private int rectBottom;
	private VideoGestureListener gestureListener;
	private GestureDetector gestureDetector;
	View.OnClickListener clickListener;
	GestureListener slideListener;
	boolean drawEnabled;


	public VideoSurfaceView(Context context) {
		super(context);
		if (isInEditMode())
			return;
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())
			return;
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode())
			return;
	}

	/**
	 * compute the video draw rect
	 * 
	 * @param videoWidth
	 * @param videoHeight
	 */
	final boolean computeVideoRect(int videoWidth, int videoHeight) {

		// A zero or negative size leaves videoRect untouched and reports failure.
		if (videoWidth <= 0 || videoHeight <= 0) {
			return false;
		}
		int width = getWidth();
		int height = getHeight();
		double ratio;
		// Both modes write into videoRect, which exists only after onFinishInflate. Calling this
		// earlier throws NullPointerException.
		switch (videoMode) {
		case FIT:
			rectLeft = 0;
			rectTop = 0;

			// aspect ratio of the video
			ratio = (double) videoWidth / videoHeight;
			if (width > videoWidth) {
				// These first margins center the unscaled video. The branches below replace them
				// with the margins of the scaled video.
				rectLeft = width - videoWidth >> 1;
			}
			if (height > videoHeight) {
				rectTop = height - videoHeight >> 1;
			}

			// The video is scaled to fit the view, keeping its aspect ratio. For example, with a
			// 1920x1080 view and 640x480 video, the video is narrower than the view, so height
			// limits the size. The width becomes 1.333 * 1080 = 1440 and the rect is 240..1680 by
			// 0..1080. Only a video of the view's own aspect ratio fills the whole view.
			if (ratio < (double) width / height) {
				int destVideoWidth = (int) (ratio * height);
				rectLeft = width - destVideoWidth >> 1;
				rectTop = 0;
				rectRight = rectLeft + destVideoWidth;
				rectBottom = height;
			} else if (ratio > (double) width / height) {
				int destVideoHeight = (int) (width / ratio);
				rectLeft = 0;
				rectTop = height - destVideoHeight >> 1;
				rectRight = width;
				rectBottom = rectTop + destVideoHeight;
			} else {
				rectLeft = 0;
				rectTop = 0;
				rectRight = width;
				rectBottom = height;
			}

			// set the rect
			videoRect.set(rectLeft, rectTop, rectRight, rectBottom);
			break;
		// full screen
		case FULL:
			videoRect.set(0, 0, width, height);
			break;
		default:
			// not support
			return false;
		}

		return true;
	}

	public final VideoMode getVideoMode() {
		return videoMode;
	}

	@Override
	public final boolean onVideoSize(int videoWidth, int videoHeight) {
		if (videoWidth <= 0 || videoHeight <= 0) {
			return false;
		}

		// The bitmap is kept across frames and replaced only when the size changes, recycling the
		// old one. At RGB_565 (2 bytes per pixel), every frame buffer must hold at least width *
		// height * 2 bytes.
		if (frameBitmap == null) {
			frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight,
					Bitmap.Config.RGB_565);
		} else {
			// bitmap size changed
			if (frameBitmap.getWidth() != videoWidth
					|| frameBitmap.getHeight() != videoHeight) {
				frameBitmap.recycle();
				frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight,
						Bitmap.Config.RGB_565);
			}
		}

		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;

		return computeVideoRect(videoWidth, videoHeight);
	}

	@Override
	public final boolean onFrame(ByteBuffer buffer) {
		
		if (buffer == null || !drawEnabled) {
			return false;
		}

		Canvas canvas = null;
		try {
			// lockCanvas returns null while the surface is not valid. Such a frame, or one
			// arriving before the size is known, is dropped.
			canvas = getHolder().lockCanvas();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (canvas == null)
			return false;
		if (frameBitmap == null) {
			getHolder().unlockCanvasAndPost(canvas);
			return false;
		}

		// Rewind so the copy starts at byte 0 wherever the producer left the position. The black
		// fill then clears the bars outside videoRect left by the previous frame.
		buffer.rewind();
		// set the data to the bitmap
		frameBitmap.copyPixelsFromBuffer(buffer);
		// then draw
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(frameBitmap, null, videoRect, null);
		getHolder().unlockCanvasAndPost(canvas);

		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		new SurfaceHandler(this);
		surfaceCallback = new SurfaceCallback(this);
		// The context must be an Activity, or this cast throws.
		gestureListener = new VideoGestureListener((Activity) getContext(),
				this);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		getHolder().addCallback(surfaceCallback);
		// The view is usually not laid out yet here, so this rect may be 0x0 until onVideoSize or
		// setVideoMode recomputes it.
		videoRect = new Rect(0, 0, getWidth(), getHeight());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The end of every touch clears the stored start volume and brightness, so the next
			// drag starts from the current levels.
			gestureListener.resetState();
			break;
		}
		return ret;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		this.clickListener = l;
	}

	public void setOnSlideListener(GestureListener l) {
		slideListener = l;
	}

	/**
	 * set the video mode
	 * 
	 * @param videoMode
	 *            FULL or FIT
	 */
	public void setVideoMode(VideoMode videoMode) {

		// Before inflation the whole call is ignored, including the new mode.
		if (videoRect == null)
			return;
		// A null mode keeps the current one but still reapplies its rect.
		if (videoMode != null) {
			this.videoMode = videoMode;
		}
		switch (this.videoMode) {
		case FIT:
			if (rectLeft < 0 || rectTop < 0) {
				computeVideoRect(videoWidth, videoHeight);
			} else {
				videoRect.set(rectLeft, rectTop, rectRight, rectBottom);
			}

			break;
		case FULL:
			videoRect.set(0, 0, getWidth(), getHeight());
			break;
		default:
			break;
		}
	}

	public void setVideoRectSuccessor(VideoSizeListener successor) {

	}

	public void setVideoRefreshSuccessor(FrameListener successor) {

	}

}
