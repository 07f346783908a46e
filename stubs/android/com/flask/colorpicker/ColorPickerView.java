// Stand-in for the colour picker's ColorPickerView: only its WHEEL_TYPE enum is used, as an
// argument to ColorPickerDialogBuilder.wheelType, which ignores it.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
