/*
 * NumberPicker subclass that restyles its EditText children as they are added, and all three
 * addView overloads shown do this after the normal add. The editable number field therefore gets
 * smaller text, and other children are added unchanged.
 */
package com.minevan.melodyengineer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker  extends NumberPicker {
    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    int pickerIndex = 0;

    private void styleEditText(View view) {

        if (view instanceof EditText) {

            EditText text = ((EditText) view);

                // The one-argument setTextSize takes scaled pixels, so this is 12sp.
                text.setTextSize(12);

        }

    }


    @Override
    public void addView(View child) {
            super.addView(child);
            styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
            super.addView(child, index, params);
            styleEditText(child);
    }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
            super.addView(child, params);
            styleEditText(child);
    }


}
