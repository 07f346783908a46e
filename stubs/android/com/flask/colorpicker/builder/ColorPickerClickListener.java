// Stand-in for the colour picker's ColorPickerClickListener: the positive button's listener,
// given the selected colour and all swatch colours of the dialog.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
