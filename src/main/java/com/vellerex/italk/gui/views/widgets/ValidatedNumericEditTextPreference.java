package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

import com.vellerex.italk.R;

/**
 * A custom preference derived from EditTextPreference to validate user numeric input against
 * minimum and maximum numeric values.
 *
 */
public class ValidatedNumericEditTextPreference extends EditTextPreference {

    /**
     * A bound applies only when its have flag is set; otherwise that side of the range is open.
     */
    private long minValue;
    private long maxValue;
    private boolean haveMinValue = false;
    private boolean haveMaxValue = false;

    public ValidatedNumericEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        InitAttributeSet(attrs);

        setOnBindEditTextListener(new OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                // TYPE_CLASS_NUMBER without the signed or decimal flags gives a keyboard of digits
                // only.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
    }

    public ValidatedNumericEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        InitAttributeSet(attrs);

        setOnBindEditTextListener(new OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
    }

    /**
     * Validate user input against a range specified between minimal and maximal values.
     */
    protected boolean onCheckValue(String value) {

        // null, empty or non-integer input is invalid. With min 1 and max 10, "0" and "11" fail
        // while "1" and "10" pass.
        boolean isValid = false;
        // Parse value to a numeric one
        long numericValue;

        // If input is not null and not empty
        if (value != null && !value.isEmpty()) {
            try {
                // Accepts a leading sign. Rejects decimals and values outside the long range.
                numericValue = Long.parseLong(value);
            } catch (Exception e) {
                return isValid;
            }
            // Valid value should be >= min and <= max
            isValid =
                    ((numericValue >= minValue || haveMinValue == false) &&
                            (numericValue <= maxValue || haveMaxValue == false)) ?
                            true : false;
        }

        return isValid;
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        return onCheckValue((String) newValue) && super.callChangeListener(newValue);
    }

    private void InitAttributeSet(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ValidatedNumericEditTextPreference);
        if(a == null){
            return;
        }
        // Get potential defaults
        String maxValueDef = a.getString(0);
        // Index 0 is the max and index 1 is the min, in
        // R.styleable.ValidatedNumericEditTextPreference order.
        String minValueDef = a.getString(1);
        // Note that min and max value may come as empty string - so testing string nullity is not sufficient. Test also for empty string.
        if(maxValueDef != null && !maxValueDef.isEmpty())
        {
            // A non-integer attribute value makes parseLong throw, which fails construction.
            maxValue = Long.parseLong(maxValueDef);
            haveMaxValue = true;
        }
        if(minValueDef != null && !minValueDef.isEmpty())
        {
            minValue = Long.parseLong(minValueDef);
            haveMinValue = true;
        }
        a.recycle();
    }
}
