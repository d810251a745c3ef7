/*
 * Holds three paints and a background colour. Callers fill the buffer first, then cut spotlights
 * into it, then copy the buffer onto the view's canvas. Each spotlight clears its shape to
 * transparent with a CLEAR paint and then strokes the same shape with the outline paint, so the
 * outline rings the hole. Until setBackgroundColour is called the fill is colour 0, which is fully
 * transparent.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Draws the coachmark overlay into a buffer bitmap: the dimmed background with a clear spotlight
 * cut out of it, outlined in the spotlight colour.
 */
class SpotlightDraw {

    private final Paint eraserPaint;
    private final Paint outlinePaint;
    private final Paint bitmapPaint;
    private int backgroundColour;

    SpotlightDraw(Resources resources, Resources.Theme theme) {
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets every pixel it touches to transparent. This works because it draws into the
        // buffer bitmap and not directly onto the screen.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // 3dp converted to pixels for the screen's density, so the outline looks equally thick on
        // any device. The stroke is centred on the shape's edge, so half of it falls inside the
        // cleared area.
        outlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                resources.getDisplayMetrics()));
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    void setSpotlightColour(int colour) {
        outlinePaint.setColor(colour);
    }

    void setBackgroundColour(int colour) {
        backgroundColour = colour;
    }

    void fillWithBackgroundColor(Bitmap buffer) {
        buffer.eraseColor(backgroundColour);
    }

    void drawToCanvas(Canvas canvas, Bitmap buffer) {
        canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
    }

    void drawCircleSpotlight(Bitmap buffer, int x, int y, int radius) {
        Canvas canvas = new Canvas(buffer);
        canvas.drawCircle(x, y, radius, eraserPaint);
        canvas.drawCircle(x, y, radius, outlinePaint);
    }

    void drawRectangleSpotlight(Bitmap buffer, Rect rect) {
        Canvas canvas = new Canvas(buffer);
        canvas.drawRect(rect, eraserPaint);
        canvas.drawRect(rect, outlinePaint);
    }

    /**
     * A circle spotlight with the pin standing on its centre.
     */
    void drawCircleSpotlightWithMarker(Bitmap buffer, Bitmap pin, int x, int y, int radius) {
        drawCircleSpotlight(buffer, x, y, radius);
        if (pin != null) {
            // Draws the pin so its bottom centre sits on the spotlight centre. For example, a
            // 40x60 pin at (100, 200) is drawn from (80, 140).
            new Canvas(buffer).drawBitmap(pin, x - pin.getWidth() / 2f, y - pin.getHeight(), bitmapPaint);
        }
    }
}
