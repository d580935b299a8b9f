/*
 * Lists font names with ArrayAdapter's one-line row and sets each row's typeface from FontProvider
 * by its name, so each name shows in its own font.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.utils.FontProvider;

import java.util.List;

// Rows of the font chooser: each font name written in its own typeface
public class FontAdapter extends ArrayAdapter<String> {
    private final FontProvider fontProvider;

    public FontAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontProvider = fontProvider;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The simple_list_item_1 row is itself a TextView, which makes the cast hold; the typeface
        // is set on every call because reused rows keep the previous one.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setTypeface(fontProvider.getTypeface(getItem(position)));
        return label;
    }
}
