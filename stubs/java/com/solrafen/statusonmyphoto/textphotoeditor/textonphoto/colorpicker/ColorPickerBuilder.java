// Stand-in for the QuadFlask colour picker (com.github.QuadFlask:colorpicker, ColorPickerDialogBuilder), not served here: builds a dialog around a colour wheel and hands the chosen colour to the listeners.
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.colorwheel.ColorPickerShape;

public class ColorPickerBuilder {
    public interface ColorPickerClickListener {
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final ColorPickerShape wheel;

    private ColorPickerBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        wheel = new ColorPickerShape(context);
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerBuilder initialColor(int color) {
        wheel.setColor(color);
        return this;
    }

    // the wheel is always drawn as a circle
    public ColorPickerBuilder wheelType(ColorPickerShape.Style style) {
        return this;
    }

    // the wheel is continuous
    public ColorPickerBuilder density(int density) {
        return this;
    }

    public ColorPickerBuilder setOnColorSelectedListener(ColorPickerShape.OnColorSelectedListener listener) {
        wheel.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        builder.setPositiveButton(textId, (dialog, which) -> listener.onClick(dialog, wheel.getColor(), new Integer[]{wheel.getColor()}));
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.setView(wheel).create();
    }
}
