// Stand-in for the QuadFlask colour picker (com.github.QuadFlask:colorpicker, ColorPickerClickListener), not served here: told the chosen colour when the dialog's positive button is pressed.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
