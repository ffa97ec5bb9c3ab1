package com.briledor.android.library.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

/**
 * A ScrollView whose height, in pixels, is capped at maxHeight.
 */
public class ScrollViewMaxHeight extends ScrollView {

    /**
     * Sentinel meaning no cap.
     */
    public static int WITHOUT_MAX_HEIGHT_VALUE = -1;

    private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public ScrollViewMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec becomes AT_MOST, except an unspecified one without a cap. With 800 available
        // and a max of 500, it measures AT_MOST 500; unspecified with a max of 500 also gives
        // AT_MOST 500. The layout params are left as they are, so the height follows the content.
        try {
            // Get the MeasureSpec for the given ScrollView's height
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            boolean unspecified = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;

            // if a max height is set (not -1), and height is out of bounds or unspecified
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE && (unspecified || measuredHeight > maxHeight)) {
                // redefine to use the given maximum height.
                measuredHeight = maxHeight;
            }

            // recompute the height specification
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE || !unspecified) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
            }
        } catch (Exception e){
            // Display error and keep going
            Log.e("onMesure", "Error forcing height", e);
        } finally {
            // call OS method for this object measured style.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass; -1 removes the cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
