// Stand-in for the QuadFlask colour picker (com.github.QuadFlask:colorpicker, OnColorSelectedListener), not served here: told the colour under the finger when it leaves the wheel.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
