// Stand-in for the colour picker's ColorPickerDialogBuilder: build() returns an AlertDialog showing
// `density` colour swatches with evenly spaced hues around the colour wheel. Tapping a swatch
// selects it (outlined) and calls the OnColorSelectedListener; the positive button hands the
// selected colour (initially initialColor) to the ColorPickerClickListener. wheelType is ignored.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density;
    private OnColorSelectedListener onColorSelectedListener;
    private GradientDrawable[] swatches;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /**
     * In the library this argument chooses the wheel renderer (flower or circle); here it is
     * dropped and nothing is stored.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, selectedColor, allColors());
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    /**
     * The library's dialog draws a ColorPickerView colour wheel from these settings; this build
     * instead sets a four-column GridLayout of plain swatch views as the dialog's view, with no
     * wheel.
     */
    public AlertDialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * dp);
        int margin = (int) (4 * dp);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        swatches = new GradientDrawable[density];
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            swatches[i] = new GradientDrawable();
            swatches[i].setColor(color);
            View swatch = new View(context);
            swatch.setBackground(swatches[i]);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    outlineSelected();
                    if (onColorSelectedListener != null) {
                        onColorSelectedListener.onColorSelected(color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        outlineSelected();
        builder.setView(grid);
        return builder.create();
    }

    private void outlineSelected() {
        Integer[] colors = allColors();
        int stroke = (int) (3 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setStroke(stroke, colors[i] == selectedColor ? Color.BLACK : Color.TRANSPARENT);
        }
    }

    private Integer[] allColors() {
        Integer[] colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        return colors;
    }
}
