/*
 * Turns font resources, font-provider results and input streams into Typeface objects by copying
 * the bytes to a temporary file, loading the typeface from that file and then deleting it. When
 * several fonts are offered, findBestMatch picks the one closest to the requested bold and italic
 * style. createFromFamily records the family each new typeface came from in a map keyed by the
 * typeface's native handle, which is read by reflection. getFamilyForTypeface later looks families
 * up in that map.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates typefaces through temporary font files and remembers the font family of each created typeface.
 */
class TypefaceCompatBase {
    // Keyed by the typeface's native instance handle
    private ConcurrentHashMap<Long, FontResourcesParserCompat.FontFamilyFilesResourceEntry> cache = new ConcurrentHashMap<>();

    /**
     * Reads the weight and italic flag of an element, so that one scoring loop serves both
     * FontFileResourceEntry and FontInfo arrays.
     */
    private interface FontSelector<T> {
        int getWeight(T t);
        boolean isItalic(T t);
    }

    /**
     * Returns the element with the lowest score, where score is 2 × |weight − target| plus 1 for
     * an italic mismatch, and target is 700 for BOLD and 400 otherwise. For BOLD|ITALIC, an
     * upright 700 font scores 1 and an italic 600 font scores 200, so the 700 font wins; weight
     * dominates because a weight gap of 1 already costs 2. On a tie the earlier element stays,
     * because only a strictly lower score replaces it, and an empty array gives null.
     */
    private static <T> T findBestMatch(T[] ts, int style, FontSelector<T> selector) {
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;

        T best = null;
        int bestScore = Integer.MAX_VALUE;
        for (T t : ts) {
            int score = 2 * Math.abs(selector.getWeight(t) - targetWeight)
                    + (selector.isItalic(t) == targetItalic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = t;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Picks the family entry closest to the style, and returns null only when the family has no
     * entries.
     */
    private FontResourcesParserCompat.FontFileResourceEntry getBestFont(FontResourcesParserCompat.FontFamilyFilesResourceEntry family, int style) {
        return findBestMatch(family.getEntries(), style, new FontSelector<FontResourcesParserCompat.FontFileResourceEntry>() {
            @Override
            public int getWeight(FontResourcesParserCompat.FontFileResourceEntry fontStyle) {
                return fontStyle.getWeight();
            }
            @Override
            public boolean isItalic(FontResourcesParserCompat.FontFileResourceEntry fontStyle) {
                return fontStyle.isItalic();
            }
        });
    }

    /**
     * Skips typefaces whose handle reads as 0, which covers a null typeface and failed reflection,
     * so getFamilyForTypeface can never find such typefaces.
     */
    private void cacheFamily(Typeface typeface, FontResourcesParserCompat.FontFamilyFilesResourceEntry family) {
        long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance != 0) {
            cache.put(nativeInstance, family);
        }
    }

    /**
     * Reads Typeface's private native_instance field by reflection, and casting through Number
     * accepts the field whether it holds an int or a long. Returns 0 for a null typeface, or after
     * logging when the field is missing or inaccessible.
     */
    private static long getNativeInstance(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }
        try {
            Field nativeField = Typeface.class.getDeclaredField("native_instance");
            nativeField.setAccessible(true);
            return ((Number) nativeField.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        }
    }

    public Typeface createFromResources(
            Context context,
            android.content.res.Resources resources,
            int id,
            String path,
            int style) {
        final File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if(tmpFile == null)
            return null;

        try {
            if(!TypefaceCompatUtil.copyToFile(tmpFile, resources, id))
                return null;

            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on success as well as on failure, so the temporary file is removed after
            // createFromFile has returned or thrown.
            tmpFile.delete();
        }
    }

    public android.graphics.Typeface createFromFontInfo(
        Context context,
        CancellationSignal cancellationSignal,
        FontsContractCompat.FontInfo[] fonts,
        int style
    ) {
        // An empty array yields null. Past this check findBestFontInfo always returns an element,
        // so font is not null.
        if (fonts.length < 1)
            return null;

        final FontsContractCompat.FontInfo font = findBestFontInfo(fonts, style);
        InputStream is = null;

        try {
            is = context.getContentResolver().openInputStream(font.getUri());
            return createFromInputStream(context, is);
        } catch (IOException e) {
            return null;
        } finally {
            TypefaceCompatUtil.closeQuietly(is);
        }
    }

    /**
     * Uses the same temporary-file route as createFromResources, but the bytes come from the
     * stream instead of a resource id.
     */
    protected Typeface createFromInputStream(Context context, InputStream is) {
        final File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if(tmpFile == null)
            return null;

        try {
            if(!TypefaceCompatUtil.copyToFile(tmpFile, is))
                return null;
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public Typeface createFromFamily(
            Context context,
            FontResourcesParserCompat.FontFamilyFilesResourceEntry family,
            android.content.res.Resources resources,
            int style)
    {
        final FontResourcesParserCompat.FontFileResourceEntry bestFont = getBestFont(family, style);
        if (bestFont == null) {
            return null;
        }

        // Builds the chosen file through TypefaceCompat and then records family under the new
        // typeface's native handle. A null typeface is returned as it is and is not cached.
        Typeface typeface =
            TypefaceCompat.createFromResourcesFontFile(
                context,
                resources,
                bestFont.getResourceId(),
                bestFont.getFileName(),
                style
            );
        cacheFamily(typeface, family);

        return typeface;
    }

    protected FontsContractCompat.FontInfo findBestFontInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        return findBestMatch(fonts, style, new FontSelector<FontsContractCompat.FontInfo>() {
            @Override
            public int getWeight(FontsContractCompat.FontInfo fontStyle) {
                return fontStyle.getWeight();
            }
            @Override
            public boolean isItalic(FontsContractCompat.FontInfo fontStyle) {
                return fontStyle.isItalic();
            }
        });
    }

    /**
     * Finds a family only for typefaces produced earlier by createFromFamily on this same
     * instance, because the cache is an instance field. Returns null for any other typeface, for
     * null, or when the handle cannot be read.
     */
    FontResourcesParserCompat.FontFamilyFilesResourceEntry getFamilyForTypeface(Typeface typeface) {
        final long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance == 0) {
            return null;
        }
        return cache.get(nativeInstance);
    }
}
