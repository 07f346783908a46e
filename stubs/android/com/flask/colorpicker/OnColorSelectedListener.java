// Stand-in for the colour picker's OnColorSelectedListener: called with the colour of the swatch
// tapped in the ColorPickerDialogBuilder dialog.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
