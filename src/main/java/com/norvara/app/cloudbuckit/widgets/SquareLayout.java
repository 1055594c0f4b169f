/*
 * RelativeLayout that is always as tall as it is wide, because its height is measured with the
 * same spec as its width. Every constructor also turns drawing back on.
 */
package com.norvara.app.cloudbuckit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public boolean showShadow = false;

    public SquareLayout(Context context)
    {
        this(context, null);
        setWillNotDraw(false);
    }

    public SquareLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        setWillNotDraw(false);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default, and clearing willNotDraw lets drawing code run. The
        // shorter constructors chain into this one, so they reach this call too.
        setWillNotDraw(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure the height with the width spec so the layout stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
