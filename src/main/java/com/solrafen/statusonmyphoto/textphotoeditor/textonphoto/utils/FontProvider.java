/*
 * Maps the font names shown to users to font files under assets/fonts. The LinkedHashMap keeps the
 * list order fixed, and each Typeface is loaded only on first request, then cached for later
 * calls.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Fonts of the text layers: names shown to the user and their typefaces from assets/fonts, loaded once
public class FontProvider {
    private final Resources resources;
    private final Map<String, String> fontFiles = new LinkedHashMap<>();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        this.resources = resources;
        fontFiles.put("Humor Sans", "Humor-Sans.ttf");
        fontFiles.put("Breip", "Breip.ttf");
        fontFiles.put("Dancing Script", "DancingScript-Regular.otf");
    }

    public List<String> getFontNames() {
        // Returns a copy, so callers can change the list without touching the map.
        return new ArrayList<>(fontFiles.keySet());
    }

    public String getDefaultFontName() {
        return "Humor Sans";
    }

    public Typeface getTypeface(String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            // An unknown name gives a null file name, so the path becomes fonts/null and
            // createFromAsset throws before anything is cached.
            typeface = Typeface.createFromAsset(resources.getAssets(), "fonts/" + fontFiles.get(fontName));
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
