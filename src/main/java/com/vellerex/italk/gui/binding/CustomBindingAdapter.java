package com.vellerex.italk.gui.binding;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.BindingAdapter;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.widgets.FloatingToggleButton;

/**
 * Data binding adapters that build ColorStateList tints from bound colors. In every adapter here,
 * a color of 0 means "not set" and is replaced by another color, so fully transparent black cannot
 * be requested through these attributes.
 */
public class CustomBindingAdapter {
    /**
     * Change the color of the FloatingButton
     *
     * @param view  FloatingToggleButton view
     * @param color color to change to
     */
    @BindingAdapter("fab_VMColor")
    public static void setFloatingToggleButtonColor(FloatingToggleButton view, int color) {
        view.setFloatingButtonColor(color);
    }

    /**
     * Change the image tint of an ImageView
     *
     * @param view          view to change color
     * @param defaultColor  color to use when selected = false
     * @param checkedColor  color to use when selected = true
     */
    @BindingAdapter({"fab_backgroundTint", "fab_backgroundTintSelected"})
    public static void setBackgroundTint(ImageView view, int defaultColor, int checkedColor) {
        // Data binding uses an adapter with several attributes only when every listed attribute is
        // set on the view. ColorStateList uses the first row whose states all match, so the empty
        // catch-all row must stay last.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        // Colors pair with the states above by index. A 0 color falls back to wb_bg_white.
        int[] colors = new int[]{checkedColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : checkedColor,
                defaultColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : defaultColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // setImageTintList needs API 21, so older devices get no tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setImageTintList(colorStateList);
        }
    }

    /**
     * Change the background tint of a view
     *
     * @param view            view to change color
     * @param backgroundColor default color
     * @param checkedColor    color to use when checked = true
     * @param selectedColor   color to use when selected = true
     * @param backgroundAlpha alpha applied to the selected color
     * @param pressedColor    color to use when pressed = true
     * @param disabledColor   color to use when disabled = true
     */
    @BindingAdapter(value = {"android:backgroundTint", "backgroundTintChecked", "backgroundTintSelected", "backgroundAlpha", "backgroundTintPressed", "backgroundTintDisabled"})
    public static void setBackgroundTint(View view, int backgroundColor, int checkedColor, int selectedColor, Float backgroundAlpha, int pressedColor, int disabledColor) {
        // The first matching row wins, so precedence is checked, then selected, pressed, disabled.
        // For example, a view that is both checked and disabled shows checkedColor, not
        // disabledColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{android.R.attr.state_pressed}, //pressed
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}  // default
        };
        // Resolve the default color first so that every unset state color below inherits it.
        backgroundColor = backgroundColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : backgroundColor;
        // Only the selected color gets backgroundAlpha. A null alpha passes 1 instead.
        int[] colors = new int[]{
                checkedColor == 0 ? backgroundColor : checkedColor,
                ColorTransparentHelper.getColorWithAlpha(selectedColor == 0 ? backgroundColor : selectedColor, backgroundAlpha == null ? 1 : backgroundAlpha),
                pressedColor == 0 ? backgroundColor : pressedColor,
                disabledColor == 0 ? backgroundColor : disabledColor,
                backgroundColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : backgroundColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // Goes through ViewCompat rather than View.setBackgroundTintList, which needs API 21.
        ViewCompat.setBackgroundTintList(view, colorStateList);
    }

    /**
     * Change the button tint of a CompoundButton
     *
     * @param view            view to change color
     * @param backgroundColor default color
     * @param checkedColor    color to use when checked = true
     * @param selectedColor   color to use when selected = true
     * @param pressedColor   color to use when pressed = true
     * @param disabledColor   color to use when disabled = true
     */
    @BindingAdapter(value = {"android:buttonTint", "buttonTintChecked", "buttonTintSelected", "buttonTintPressed", "buttonTintDisabled"})
    public static void setBackgroundTint(CompoundButton view, int backgroundColor, int checkedColor, int selectedColor, int pressedColor, int disabledColor) {
        // Same precedence as the View overload: checked, selected, pressed, disabled, then
        // default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{android.R.attr.state_pressed}, //pressed
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}  // default
        };
        // Resolve the default color first so that every unset state color below inherits it.
        backgroundColor = backgroundColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : backgroundColor;
        int[] colors = new int[]{
                checkedColor == 0 ? backgroundColor : checkedColor,
                selectedColor == 0 ? backgroundColor : selectedColor,
                pressedColor == 0 ? backgroundColor : pressedColor,
                disabledColor == 0 ? backgroundColor : disabledColor,
                backgroundColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : backgroundColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // setButtonTintList needs API 21, so older devices keep their existing tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setButtonTintList(colorStateList);
            // Skips any animated state transition so the new tint shows at once.
            view.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Change the text color of a TextView
     *
     * @param view            view to change color
     * @param backgroundColor default color
     * @param checkedColor    color to use when checked = true
     * @param pressedColor    color to use when pressed = true
     * @param disabledColor   color to use when disabled = true
     */
    @BindingAdapter(value = {"android:textColor", "textColorChecked", "textColorSelected", "textColorDisabled"})
    public static void setTextColor(TextView view, int backgroundColor, int checkedColor, int pressedColor, int disabledColor) {
        // This list has no selected row, so precedence is checked, pressed, disabled, then
        // default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}  // default
        };
        backgroundColor = backgroundColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : backgroundColor;
        int[] colors = new int[]{
                checkedColor == 0 ? backgroundColor : checkedColor,
                pressedColor == 0 ? backgroundColor : pressedColor,
                disabledColor == 0 ? backgroundColor : disabledColor,
                backgroundColor == 0 ? ContextCompat.getColor(view.getContext(), R.color.wb_bg_white) : backgroundColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        view.setTextColor(colorStateList);
    }

    public static void setSwitchCompatColor(SwitchCompat switchCompat, int color, int selectedColor) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        // Resolve the unchecked color first so that an unset selectedColor falls back to it.
        color = color == 0 ? ContextCompat.getColor(switchCompat.getContext(), R.color.wb_bg_white) : color;
        int[] colors = new int[]{selectedColor == 0 ? color : selectedColor, color == 0 ? ContextCompat.getColor(switchCompat.getContext(), R.color.wb_bg_white) : color};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        switchCompat.setThumbTintList(colorStateList);
    }
}
