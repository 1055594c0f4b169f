/*
 * A Dialog whose setters work before or after show. Each setter stores its text and, once onCreate
 * has found the views, also puts it on screen. onCreate then replays every stored text, and a null
 * text leaves that view as the layout has it. Confirm calls the confirm listener when one is set;
 * otherwise, and for cancel, the dialog closes.
 */
package com.norvara.app.cloudbuckit.widgets.alertbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvara.app.cloudbuckit.R;

/**
 * The app's message box: a title, an optional text, a confirm button and an optional cancel
 * button. The type colours the icon; the progress type shows a spinning wheel instead and closes
 * with Back only, not with a tap outside.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Any value other than ERROR_TYPE, WARNING_TYPE or PROGRESS_TYPE gets the same blue icon as
     * NORMAL_TYPE.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int mAlertType;
    private String mTitleText, mContentText, mConfirmText, mCancelText;
    private TextView mTitleTextView, mContentTextView;
    private Button mConfirmButton, mCancelButton;
    private OnSweetClickListener mConfirmClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mAlertType = alertType;
        // Must come before any content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (alertType == PROGRESS_TYPE) {
            // Back stays the only way out for the user, since onCreate also hides the confirm
            // button for this type.
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sweet_alert);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        // Both buttons share onClick, which tells them apart by identity.
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        if (mAlertType == PROGRESS_TYPE) {
            findViewById(R.id.icon).setVisibility(View.GONE);
            findViewById(R.id.progressWheel).setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.GONE);
        } else {
            // red for errors, amber for warnings, blue otherwise
            findViewById(R.id.icon).setBackgroundColor(mAlertType == ERROR_TYPE ? 0xFFD9534F : mAlertType == WARNING_TYPE ? 0xFFF0AD4E : 0xFF1E6EDC);
        }
        // Texts given to the chained setters before show were only stored; this puts them into the
        // views that now exist.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setConfirmText(mConfirmText);
        setCancelText(mCancelText);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && text != null) {
            mTitleTextView.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null && text != null) {
            // Made visible only here, so a box that never gets a content text keeps the layout's
            // own visibility for this view.
            mContentTextView.setVisibility(View.VISIBLE);
            mContentTextView.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null && text != null) {
            mConfirmButton.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null && text != null) {
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmButton && mConfirmClickListener != null) {
            // With a listener set, the dialog stays open, and the listener must dismiss it if it
            // should close.
            mConfirmClickListener.onClick(this);
        } else {
            dismiss();
        }
    }
}
