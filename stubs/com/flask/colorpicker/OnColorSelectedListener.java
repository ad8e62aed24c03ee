// Stand-in for QuadFlask colorpicker's OnColorSelectedListener: told the colour the user's touch settled on.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
