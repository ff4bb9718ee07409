// Stand-in for the colour picker library's dialog builder (a small colour picker stand-in).
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds an AlertDialog around one ColorPickerView, and when the colour edit field is shown,
 * stacks that field under the wheel so that each one updates the other. The positive button passes
 * only the selected colour as allColors, whereas the library passes the colours of all its colour
 * slots.
 */
public class ColorPickerDialogBuilder {
    private AlertDialog.Builder builder;
    private ColorPickerView pickerView;
    private OnColorSelectedListener selectedListener;
    private boolean colorEditShown;
    private Integer colorEditTextColor;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        pickerView.setInitialColor(initialColor);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    // How many rings the wheel shows
    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    // Positive button: hands over the colour picked on the wheel
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selected = pickerView.getSelectedColor();
                listener.onClick(dialog, selected, new Integer[]{selected});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    // An edit field under the wheel that holds the selected colour as #AARRGGBB
    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        colorEditShown = showEdit;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int argb) {
        colorEditTextColor = argb;
        return this;
    }

    public AlertDialog build() {
        View content = pickerView;
        if (colorEditShown) {
            final EditText colorEdit = new EditText(builder.getContext());
            colorEdit.setSingleLine();
            colorEdit.setText(String.format("#%08X", pickerView.getSelectedColor()));
            if (colorEditTextColor != null) {
                colorEdit.setTextColor(colorEditTextColor);
            }
            // A typed colour becomes the selection
            colorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        pickerView.setInitialColor(Color.parseColor(s.toString()));
                    } catch (IllegalArgumentException e) {
                        // Not a whole colour yet
                    }
                }
            });
            // A colour touched on the wheel is written into the field
            pickerView.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                    colorEdit.setText(String.format("#%08X", selectedColor));
                    if (selectedListener != null) {
                        selectedListener.onColorSelected(selectedColor);
                    }
                }
            });
            LinearLayout layout = new LinearLayout(builder.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(pickerView);
            layout.addView(colorEdit);
            content = layout;
        } else {
            pickerView.setOnColorSelectedListener(selectedListener);
        }
        builder.setView(content);
        return builder.create();
    }
}
