/*
 * TextView that loads a custom typeface from the app's assets and uses AutofitHelper to keep its
 * text size between 10 and 16. The font file name comes from the fontName attribute of the
 * TextViewWithFont styleable, and a file named "X" is loaded from "fonts/X".
 */
package com.norvara.app.cloudbuckit.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.norvara.app.cloudbuckit.R;

import me.grantland.widget.AutofitHelper;

public class TextViewWithFont extends TextView implements AutofitHelper.OnTextSizeChangeListener {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.create(this).setMaxTextSize(16).setMinTextSize(10);
        // Layout editor previews skip reading the attribute and loading the asset.
        if (!isInEditMode()) {

            // The attribute array is recycled once the name is read. Only a non-null name loads a
            // typeface, so views without the attribute keep the default one.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            String customFont = a.getString(R.styleable.TextViewWithFont_fontName);
            a.recycle();

            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }
        }
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AutofitHelper.create(this).setMaxTextSize(16).setMinTextSize(10);
        if (!isInEditMode()) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            String customFont = a.getString(R.styleable.TextViewWithFont_fontName);
            a.recycle();
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }
        }
    }

    /**
     * A view built from code gets neither autofit sizing nor a custom font, because this
     * constructor skips both.
     */
    public TextViewWithFont(Context context) {
        super(context);
    }
    @Override
    public void onTextSizeChange(float textSize, float oldTextSize)
    {
        Log.d("TEXT SPACES", String.valueOf(textSize)+" ___@#    "+String.valueOf(oldTextSize));
    }
}
