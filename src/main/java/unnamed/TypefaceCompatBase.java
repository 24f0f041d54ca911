package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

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
    private ConcurrentHashMap<Long, FontFamilies.FamilyEntry> cache = new ConcurrentHashMap<>();

    private interface FontSelector<T> {
        int getWeight(T t);
        boolean isItalic(T t);
    }

    /**
     * Each candidate scores twice its weight distance plus one for an italic mismatch, so weight
     * outweighs slant. For bold (700), a 700 italic scores 1 and beats a 600 upright at 200. The
     * lowest score wins, ties keep the earlier entry, and an empty array gives null.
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

    private FontFamilies.FileEntry getBestFont(FontFamilies.FamilyEntry family, int style) {
        return findBestMatch(family.getEntries(), style, new FontSelector<FontFamilies.FileEntry>() {
            @Override
            public int getWeight(FontFamilies.FileEntry fontStyle) {
                return fontStyle.getWeight();
            }
            @Override
            public boolean isItalic(FontFamilies.FileEntry fontStyle) {
                return fontStyle.isItalic();
            }
        });
    }

    /**
     * A zero handle means there was no typeface or the field could not be read. Nothing is cached
     * then, and getFamilyForTypeface later returns null for it.
     */
    private void cacheFamily(Typeface typeface, FontFamilies.FamilyEntry family) {
        long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance != 0) {
            cache.put(nativeInstance, family);
        }
    }

    private static long getNativeInstance(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }
        try {
            // Reads the handle by reflection and returns 0 when the field is missing or
            // inaccessible.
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
        // Every failure returns null. The temp file is deleted on every path, success included.
        final File tmpFile = FontFileUtils.getTempFile(context);
        if(tmpFile == null)
            return null;

        try {
            if(!FontFileUtils.copyResourceToFile(tmpFile, resources, id))
                return null;

            // createFromFile throws a RuntimeException when the font cannot be loaded, and that is
            // caught below.
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public android.graphics.Typeface createFromFontInfo(
        Context context,
        CancellationSignal cancellationSignal,
        FontProviderHelper.ProviderFont[] fonts,
        int style
    ) {
        // Checked first because findBestFontInfo returns null for an empty array.
        if (fonts.length < 1)
            return null;

        final FontProviderHelper.ProviderFont font = findBestFontInfo(fonts, style);
        InputStream is = null;

        // openInputStream throws FileNotFoundException, a kind of IOException, for a missing uri,
        // and null is returned then.
        try {
            is = context.getContentResolver().openInputStream(font.getUri());
            return createFromInputStream(context, is);
        } catch (IOException e) {
            return null;
        } finally {
            FontFileUtils.closeQuietly(is);
        }
    }

    protected Typeface createFromInputStream(Context context, InputStream is) {
        final File tmpFile = FontFileUtils.getTempFile(context);
        if(tmpFile == null)
            return null;

        try {
            if(!FontFileUtils.copyStreamToFile(tmpFile, is))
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
            FontFamilies.FamilyEntry family,
            android.content.res.Resources resources,
            int style)
    {
        final FontFamilies.FileEntry bestFont = getBestFont(family, style);
        if (bestFont == null) {
            return null;
        }

        Typeface typeface =
            TypefaceFactory.createFromResourcesFontFile(
                context,
                resources,
                bestFont.getResourceId(),
                bestFont.getFileName(),
                style
            );
        // Records the family so getFamilyForTypeface can find it from this typeface.
        cacheFamily(typeface, family);

        return typeface;
    }

    protected FontProviderHelper.ProviderFont findBestFontInfo(FontProviderHelper.ProviderFont[] fonts, int style) {
        return findBestMatch(fonts, style, new FontSelector<FontProviderHelper.ProviderFont>() {
            @Override
            public int getWeight(FontProviderHelper.ProviderFont fontStyle) {
                return fontStyle.getWeight();
            }
            @Override
            public boolean isItalic(FontProviderHelper.ProviderFont fontStyle) {
                return fontStyle.isItalic();
            }
        });
    }

    FontFamilies.FamilyEntry getFamilyForTypeface(Typeface typeface) {
        final long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance == 0) {
            return null;
        }
        return cache.get(nativeInstance);
    }
}
