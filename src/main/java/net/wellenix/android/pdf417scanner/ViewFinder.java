/*
 * Draws a single marker line through the center of the view: horizontal when the view is wider
 * than tall, vertical otherwise, so it always runs along the longer side.
 */
package net.wellenix.android.pdf417scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewFinder extends View {

    public ViewFinder(Context context) {
        super(context);
    }

    public ViewFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFinder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Created on the first draw and reused afterwards, so onDraw allocates it only once.
     */
    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        if (paint == null) {
            paint = new Paint();
            // An alpha of 187 out of 255 makes the 3-pixel stroke partly see-through.
            paint.setARGB(187, 255, 51, 51);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
        }

        // Draw a line across the middle along the longer side.
        if (w > h)
            canvas.drawLine(0, h / 2.0f, w, h / 2.0f, paint);
        else
            canvas.drawLine(w / 2.0f, 0, w / 2.0f, h, paint);
    }
}
