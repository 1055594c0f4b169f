/*
 * AutoCompleteTextView that stays on one line and lets AutofitHelper shrink its text, down to a
 * size of 11, to fit the view.
 */
package com.norvara.app.cloudbuckit.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.norvara.app.cloudbuckit.R;

import me.grantland.widget.AutofitHelper;

public class AutoCompleteTextView extends android.widget.AutoCompleteTextView implements AutofitHelper.OnTextSizeChangeListener {

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.create(this).setMinTextSize(11);

        setSingleLine(true);
        if (!isInEditMode()) {


            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            a.getString(R.styleable.TextViewWithFont_fontName);
            a.recycle();

        }

    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {

        // Supplies the text placed in the field when a suggestion is picked. The adapter item's
        // toString decides that text, so items must render as the text to insert.
        return selectedItem.toString();
    }


    @Override
    public void onTextSizeChange(float textSize, float oldTextSize)
    {
        Log.d("TEXT SPACES", String.valueOf(textSize)+" ___@#    "+String.valueOf(oldTextSize));
    }
}
