package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

/**
 * Helper API to provide Resources which allows inflation of tints from all versions of the
 * framework.
 */
@SuppressLint("RestrictedAPI")
public final class TintResources {

    /**
     * One TypedValue per thread, reused by isColorResource so lookups don't allocate.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Weak keys let a context's entries go once the context is collected. WeakHashMap is not
     * thread-safe, so every access holds cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<CacheEntry>> colorStateListCache = new WeakHashMap<>(0);

    private static final Object cacheLock = new Object();

    /**
     * @return a cached color state list for the specified resource
     */
    private static ColorStateList getCachedColorStateList(final Context context, final int resId) {
        // An entry built under another configuration, such as a different orientation, is removed
        // and null returned, so the caller inflates it again.
        synchronized (cacheLock) {
            final SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                final CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // Compare against the current config to make sure the cached
                    // entry is still valid
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    // Make sure we remove the entry, because it's no longer valid
                    entries.remove(resId);
                }
            }
        }
        return null;
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    /**
     * Add a new color state list to the cache
     */
    private static void cacheColorStateList(final Context context, final int resId,
                                            final ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            // append also accepts keys out of order, and re-caching a resId replaces the old
            // entry.
            entries.append(resId, new CacheEntry(colorStateList,
                    context.getResources().getConfiguration()));
        }
    }

    /**
     * Loads a color state list from a color resource {@code resId}.
     * <p>
     * On API 23 and later the framework loads it; otherwise it is inflated and cached
     * per context, falling back to {@link ContextCompat#getColorStateList(Context, int)}.
     *
     * @param context the context
     * @param resId   the resource ID for the color state list
     * @return the color state list
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        // On API 23 and later the framework resolves themed color state lists itself, so the cache
        // is used only below that.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }

        // Reached for plain colors and for XML that failed to inflate.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML to parse.
        if (isColorResource(context, resId)) {
            // Plain color values are left to the framework
            return null;
        }

        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        } finally {
            parser.close();
        }
        return null;
    }

    /**
     * Returns true if the resource is a color
     */
    private static boolean isColorResource(final Context context, final int resId) {
        final Resources resources = context.getResources();
        final TypedValue value = getTypedValue();
        // true resolves references, so an alias to a color counts as a color.
        resources.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class CacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CacheEntry(final ColorStateList shader, final Configuration config) {
            colorStateList = shader;
            configuration = config;
        }
    }
}
