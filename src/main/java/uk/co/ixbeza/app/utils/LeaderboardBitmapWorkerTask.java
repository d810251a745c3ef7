/*
 * Builds a square image from a file path off the main thread and sets it on an ImageView. The
 * image is decoded at half resolution, stretched to a density-scaled 51 unit square on a new ARGB
 * canvas, then cut to the shape of a mask drawable. The view is held weakly, and both
 * doInBackground and getScaledDimension read its resources.
 */
package uk.co.ixbeza.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import uk.co.ixbeza.app.R;

public class LeaderboardBitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

    /**
     * A weak reference lets the view be collected while the task runs, so each get() here may
     * return null.
     */
    private final WeakReference<ImageView> imageViewReference;

    public LeaderboardBitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bmOverlay;
        try {
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inMutable = true;

            decodeOptions.inPurgeable = true;
            // A sample size of 2 halves width and height: a 400×400 file decodes as 200×200 before
            // being stretched to the target square.
            decodeOptions.inSampleSize = 2;
            Bitmap bmImg = BitmapFactory.decodeFile((String) params[0], decodeOptions);

            // Reset to 1 so the mask decodes at full size, since it is drawn at its own size from
            // 0,0 with no target rectangle.
            decodeOptions.inSampleSize = 1;
            Bitmap mask = BitmapFactory.decodeResource(imageViewReference.get().getResources(), R.drawable.notifs_team_mask2x, decodeOptions);

            // At density 2.0 this is 51 × 2 + 0.5 = 102.5, truncated to 102 pixels a side.
            bmOverlay = Bitmap.createBitmap(getScaledDimension(51),getScaledDimension(51), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmOverlay);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            canvas.drawBitmap(bmImg, null, new RectF(0f,0f,getScaledDimension(51),getScaledDimension(51)), null);

            // keep only the parts of the image covered by the mask
            paint.setFilterBitmap(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawBitmap(mask, 0f, 0f, paint);

            bmImg.recycle();

            mask.recycle();

            return bmOverlay;
        } catch (NullPointerException npe){
            Log.e("NotificationBitmapTask","NPE");
            return null;
        } catch (OutOfMemoryError oome){
            Log.e("NotificationBitmapTask",oome.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means the work above failed, so the view keeps what it showed.
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private int getScaledDimension(int dimension) {
        final float scale = imageViewReference.get().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of down.
        return (int) (dimension * scale + 0.5f);
    }
}
