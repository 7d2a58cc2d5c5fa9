package com.huawei.anyoffice.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * A TextView whose text is drawn rotated around the view centre (used for the watermark).
 */
public class RotateTextView extends TextView
{
    /**
     * Rotation in degrees, clockwise; 325 tilts the text up by 35 degrees.
     */
    private int degrees = 325;

    public RotateTextView(Context context)
    {
        super(context);
    }

    /**
     * Set the rotation of the text in degrees
     *
     * @param degrees clockwise rotation
     */
    public void setDegrees(int degrees)
    {
        this.degrees = degrees;
        // Redraws so the new angle takes effect at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // save and restore keep the rotation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save();
        // The rotation must be set before super.onDraw so the text itself is drawn rotated.
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
