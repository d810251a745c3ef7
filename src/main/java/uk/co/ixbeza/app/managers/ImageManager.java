/*
 * Loads bitmaps for game steps, player pins and theme pins from files opened through
 * FileUtils.isSDFile, and builds a blurred copy of the team image stored in preferences. The two
 * pin loaders read each file twice. A bounds-only decode gives the size, which is halved and
 * converted by getScaledDimension from density-independent to physical pixels. A full decode is
 * then drawn into an ARGB_8888 canvas of that size. Failures are reported through FirebaseUtils
 * and end in null or, for custom pins, a bundled fallback drawable.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;

public class ImageManager {

	private static final String TAG = "ImageManager";

	/**
	 * Returns null when the file is missing or decoding runs out of memory; the finally block
	 * closes the stream whether or not decoding succeeds.
	 */
	public static Bitmap getStepImage(Context context, String key) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		Bitmap b = null;
		try {
			InputStream is = FileUtils.isSDFile(context, "game/" + key);
			try {
				b = BitmapFactory.decodeStream(is, null, options);
			} finally {
				IOUtils.closeQuietly(is);
			}
		} catch(FileNotFoundException e) {
			FirebaseUtils.crashLogException(e);
		} catch(OutOfMemoryError e) {
			FirebaseUtils.crashLogMessage("Out of memory processing step image for key: " + key);
			FirebaseUtils.crashLogException(e);
		}

		return b;
	}

	public static Bitmap getCustomPin(Context context, String key) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;

		try {
			options.inJustDecodeBounds = true;
			InputStream boundsStream = FileUtils.isSDFile(context, "game/" + key);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				IOUtils.closeQuietly(boundsStream);
			}
			options.inJustDecodeBounds = false;

			// Calculate the pin size on the stream
			int finalWidth = Math.round((float) options.outWidth / 2);
			// Halving rounds, so a 121x81 source gives 61x41; an outWidth of 0 or -1, which
			// BitmapFactory reports when it can't decode, rounds to 0.
			int finalHeight = Math.round((float) options.outHeight / 2);

			// A zero size returns null from inside the try, so the fallback pin below is reached
			// only through the catch blocks.
			if(finalWidth != 0 && finalHeight != 0) {
				Bitmap finalImage = Bitmap.createBitmap(getScaledDimension(context, finalWidth), getScaledDimension(context, finalHeight), Bitmap.Config.ARGB_8888);
				Canvas canvasToDrawTo = new Canvas(finalImage);

				RectF rectangleToDrawIn = new RectF(0, 0, getScaledDimension(context, finalWidth), getScaledDimension(context, finalHeight));
				// A decoded stream can't be rewound, so the file is opened again for the full
				// decode.
				InputStream pinStream = FileUtils.isSDFile(context, "game/" + key);
				try {
					// Passing a null source rect draws the whole decoded image, stretched into the
					// destination rectangle.
					canvasToDrawTo.drawBitmap(BitmapFactory.decodeStream(pinStream, null, options), null, rectangleToDrawIn, null);
				} finally {
					IOUtils.closeQuietly(pinStream);
				}

				return finalImage;
			}
			return null;
		} catch(FileNotFoundException e) {
			FirebaseUtils.crashLogException(e);
			FirebaseUtils.crashLogMessage("Could not find file for custom pin, key: " + key);
		} catch(OutOfMemoryError e) {
			FirebaseUtils.crashLogException(e);
			FirebaseUtils.crashLogMessage(e.getMessage());
		} catch(RuntimeException e) {
			FirebaseUtils.crashLogException(e);
			FirebaseUtils.crashLogMessage(e.getMessage());
		}

		// Default to the static fallback pin
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inMutable = true;

		return BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_fallback, options);

	}

	// Returns a scaled pin for themes
	public static Bitmap getThemePin(Context context, String key) {
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;

		try {
			options.inJustDecodeBounds = true;
			InputStream boundsStream = FileUtils.isSDFile(context, "themes/" + key);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				IOUtils.closeQuietly(boundsStream);
			}
			options.inJustDecodeBounds = false;

			// Calculate the pin size on the stream
			Bitmap finalImage = Bitmap.createBitmap(getScaledDimension(context, options.outWidth / 2), getScaledDimension(context, options.outHeight / 2), Bitmap.Config.ARGB_8888);
			Canvas canvasToDrawTo = new Canvas(finalImage);

			RectF rectangleToDrawIn = new RectF(0, 0, getScaledDimension(context, options.outWidth / 2), getScaledDimension(context, options.outHeight / 2));
			InputStream pinStream = FileUtils.isSDFile(context, "themes/" + key);
			try {
				canvasToDrawTo.drawBitmap(BitmapFactory.decodeStream(pinStream, null, options), null, rectangleToDrawIn, null);
			} finally {
				IOUtils.closeQuietly(pinStream);
			}

			return finalImage;

		} catch(FileNotFoundException e) {
			FirebaseUtils.crashLogMessage("Could not find file for theme pin, key: " + key);
		} catch(IllegalArgumentException e) {
			FirebaseUtils.crashLogException(e);
		}

		// b is never assigned, so both catch paths return null.
		return b;
	}

	/**
	 * Converts to physical pixels by display density with round-half-up: 61 at density 1.5 gives
	 * 91.5 + 0.5 = 92.
	 */
	static int getScaledDimension(Context c, int initialDimension) {
		double scaleFactor = c.getResources().getDisplayMetrics().density;
		return (int) ((initialDimension * (float) scaleFactor) + 0.5f);
	}

	/**
	 * The image path comes from the "WG_PREFS" preferences (TEAM_IMAGE_FILE). Returns null when no path is
	 * stored or the file can't be decoded.
	 */
	public static Bitmap getBlurredTeamBackground(Context context) {
		Bitmap bmpOriginal = BitmapFactory.decodeFile(context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).getString(context.getString(R.string.pref_team_image_file), null));
		if(bmpOriginal == null) {
			return null;
		}
		RenderScript rs = RenderScript.create(context);

		Allocation rsInAlloc = Allocation.createFromBitmap(rs, bmpOriginal);
		Allocation rsOutAlloc = Allocation.createTyped(rs, rsInAlloc.getType());
		// U8_4 matches the four 8-bit channels of the default ARGB_8888 decode; 25 is the largest
		// radius ScriptIntrinsicBlur accepts.
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		theIntrinsic.setRadius(25f);
		theIntrinsic.setInput(rsInAlloc);
		theIntrinsic.forEach(rsOutAlloc);

		// The blurred pixels overwrite the decoded bitmap, so no second bitmap is allocated; the
		// RenderScript objects are then destroyed to free their native memory.
		rsOutAlloc.copyTo(bmpOriginal);
		rsInAlloc.destroy();
		rsOutAlloc.destroy();
		theIntrinsic.destroy();
		rs.destroy();

		return bmpOriginal;
	}
}
