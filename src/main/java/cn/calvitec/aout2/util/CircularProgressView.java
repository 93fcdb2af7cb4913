/*
 * Draws a progress ring: a full grey track, then a colored arc from the top, clockwise, whose
 * sweep is progress percent of a full turn. setProgress stores the value and invalidates the view,
 * so onDraw repeats with the new sweep.
 */
package cn.calvitec.aout2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring of the main screen: a grey circle with an arc for the progress, 0 to 100.
 */
public class CircularProgressView extends View {
    private static final int PROGRESS_COLOR = Color.parseColor("#01bc0d");

    public int progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the shorter side. The oval is inset by it so that the line,
        // which is centred on the oval, stays inside the view; a 240x240 view gives stroke 20 and
        // an oval from 20 to 220.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(PROGRESS_COLOR);
        // -90 starts at twelve o'clock. The float 360f keeps fractions, so progress 37 sweeps
        // 133.2 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
