/*
 * Lists fonts from assets and turns them into Typefaces on demand. A static map keyed by file name
 * caches each one for the whole process and is shared by every FontManager instance.
 */
package com.lornenex.oldage.faceswap.al;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The text fonts shipped in assets/fonts, each loaded once and named by its file name.
 */
public class FontManager {
    private static final String FONT_FOLDER = "fonts";
    private static final String DEFAULT_FONT = "DejaVuSans.ttf";
    /**
     * Guarded by synchronizing on the map itself, so two threads never create the same font twice.
     */
    private static final Map<String, Typeface> loaded = new HashMap<>();
    private final AssetManager assets;

    public FontManager(Resources resources) {
        this.assets = resources.getAssets();
    }

    public String defaultFontName() {
        return DEFAULT_FONT;
    }

    public List<String> availableFonts() {
        try {
            String[] names = assets.list(FONT_FOLDER);
            // A null listing becomes an empty list. The copy gives the caller a list it can add
            // to.
            List<String> fonts = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
            // Sorted by file name using natural string order, so capitals come before lower case.
            java.util.Collections.sort(fonts);
            return fonts;
        } catch (IOException e) {
            Logger.logException(e);
            return new ArrayList<>();
        }
    }

    public Typeface loadTypeface(String fontName) {
        synchronized (loaded) {
            Typeface typeface = loaded.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(assets, FONT_FOLDER + "/" + fontName);
                loaded.put(fontName, typeface);
            }
            return typeface;
        }
    }
}
