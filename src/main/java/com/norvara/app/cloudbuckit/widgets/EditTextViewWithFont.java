package com.norvara.app.cloudbuckit.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norvara.app.cloudbuckit.R;

/**
 * EditText with a typeface loaded from assets, named by the fontName attribute of the
 * TextViewWithFont styleable.
 */
public class EditTextViewWithFont extends EditText {

    public EditTextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout preview so the editor renders without loading assets.
        if (!isInEditMode()) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            String customFont = a.getString(R.styleable.TextViewWithFont_fontName);
            a.recycle();
            // The attribute holds a file name under assets/fonts/. For example, "Roboto.ttf" loads
            // "fonts/Roboto.ttf". Without it the default typeface stays.
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont);
                setTypeface(tf);
            }
        }
    }

    public EditTextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
     * Instances created in code keep the default typeface.
     */
    public EditTextViewWithFont(Context context) {
        super(context);
    }
}
