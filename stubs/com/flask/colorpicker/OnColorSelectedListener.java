// Stand-in for the colour picker library's listener for a colour picked on the wheel (a small
// colour picker stand-in).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    // A colour was touched on the wheel
    void onColorSelected(int selectedColor);
}
