// Stand-in for the colour picker dialog's positive-button listener (a small colour picker stand-in).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    // allColors holds just the selected colour
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
