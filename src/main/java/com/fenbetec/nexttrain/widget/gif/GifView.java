/*
 * An ImageView that plays a GIF. setGifImage reads the bytes once, shows the first frame as an
 * ordinary bitmap, and decodes a Movie from the same bytes. onDraw then draws the Movie frame for
 * the time elapsed, stretched to the view, and invalidates itself to keep animating; while no
 * usable Movie exists it draws as a plain ImageView, so the cover stays.
 */
package com.fenbetec.nexttrain.widget.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a GIF: its first frame as the cover at once, then the animation where the platform can
 * decode it.
 */
public class GifView extends ImageView {

	public enum GifImageType {
		/** The first frame shows while the animation is not ready. */
		COVER
	}

	private GifImageType mType = GifImageType.COVER;
	private Movie mMovie;
	/**
	 * 0 means the animation has not started; the first onDraw sets it.
	 */
	private long mMovieStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImageType(GifImageType type) {
		mType = type;
	}

	/**
	 * Reads the whole stream and closes it.
	 */
	public void setGifImage(InputStream is) {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			is.close();
			data = out.toByteArray();
		} catch (IOException e) {
			Log.w("GifView", e);
			return;
		}
		if (mType == GifImageType.COVER) {
			// Returns null for bytes it cannot decode, leaving the view empty.
			Bitmap cover = BitmapFactory.decodeByteArray(data, 0, data.length);
			setImageBitmap(cover);
		}
		// Also null when the platform cannot decode the GIF; onDraw then keeps showing the cover.
		mMovie = Movie.decodeByteArray(data, 0, data.length);
		mMovieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero duration or size would divide by zero below, so such a Movie also falls back to
		// the cover.
		if (mMovie == null || mMovie.duration() <= 0 || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// Loops: with a 1000 ms movie, 2350 ms after the start it shows the frame at 350 ms.
		mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
		canvas.save();
		// Scales each axis separately, so the frame fills the view without keeping its aspect
		// ratio.
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Asks for the next draw at once, so the animation runs as long as the view is drawn.
		invalidate();
	}
}
