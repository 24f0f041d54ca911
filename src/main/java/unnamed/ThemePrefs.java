/*
 * One eagerly built instance holds the scheme in force, while the static preferences handle stays
 * null until init runs, so init must come before any stored read or write. Changing the scheme
 * takes two steps: setColorForId switches what the getters return now, and saveSelection stores
 * the choice, which init reads back on the next start.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import tri.angles.triangles.R;

/**
 * The colour scheme in force and the stored choices. Two schemes, keyed by the swatch ids
 * R.id.white_on_black and R.id.black_on_white; the getters give the colour and drawable resource
 * ids of the scheme in force. Choices are kept in SharedPreferences, so the stored scheme is in
 * force again after a restart.
 */
public class ThemePrefs {

    private static final String PREFERENCES = "triangle_preferences";
    private static final String SCHEME_KEY = "colour_scheme";
    private static final ThemePrefs instance = new ThemePrefs();
    /**
     * Taken from the application context, so it does not keep an activity alive.
     */
    private static SharedPreferences preferences;

    /**
     * Until init runs, every getter answers for white-on-black.
     */
    private int themeId = R.id.white_on_black;

    /**
     * Opens the stored choices and puts the stored scheme in force.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Reading the stored choice here puts the last saved scheme in force, overriding the
        // field's default.
        instance.themeId = getStoredTheme();
    }

    public static ThemePrefs getInstance() {
        return instance;
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getPref(String key) {
        return preferences.getString(key, "");
    }

    public static void setPref(String value, String key) {
        // apply updates the in-memory values at once and writes to disk later, so a getPref right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static int styleFor(int id) {
        // Any id other than black_on_white, not only white_on_black, gives the WhiteOnBlack style.
        return id == R.id.black_on_white ? R.style.BlackOnWhite : R.style.WhiteOnBlack;
    }

    /**
     * Puts the scheme of the swatch id in force; its style is the one styleFor gives.
     */
    public static void setColorForId(int id, int style) {
        // Changes only the in-memory scheme; nothing is stored until saveSelection.
        instance.themeId = id;
    }

    public static void saveSelection(int id) {
        // Stores a fixed name rather than the int id; getStoredTheme maps it back and treats any
        // other text, nothing stored included, as white-on-black.
        setPref(id == R.id.black_on_white ? "black_on_white" : "white_on_black", SCHEME_KEY);
    }

    public static int getStoredTheme() {
        return getPref(SCHEME_KEY).equals("black_on_white") ? R.id.black_on_white : R.id.white_on_black;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * Every scheme-dependent getter goes through here; the first argument is the white-on-black
     * choice and the second the black-on-white one.
     */
    private int pick(int whiteOnBlack, int blackOnWhite) {
        return themeId == R.id.black_on_white ? blackOnWhite : whiteOnBlack;
    }

    /**
     * The colour getters return resource ids, which callers resolve through ContextCompat.getColor
     * as TutorialOverlay does; several roles share one colour but keep separate getters.
     */
    public int getBackgroundColor() {
        return pick(R.color.black, R.color.white);
    }

    public int getTextColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getLabelColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getNormalColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getEditTextColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getToastTextColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getKeyColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getThickColor() {
        return pick(R.color.white, R.color.black);
    }

    public int getFixedColor() {
        return pick(R.color.brightred, R.color.deep_red);
    }

    public int getActiveColor() {
        return pick(R.color.brightyellow, R.color.deep_blue);
    }

    public int getDmsColor() {
        return pick(R.color.brightyellow, R.color.deep_blue);
    }

    public int getInactiveColor() {
        return pick(R.color.light_grey, R.color.dark_grey);
    }

    public int getThinColor() {
        return pick(R.color.light_grey, R.color.dark_grey);
    }

    public int getAccentColor() {
        return pick(R.color.light_grey, R.color.dark_grey);
    }

    public int getDividerColor() {
        return pick(R.color.light_grey, R.color.dark_grey);
    }

    public int getOutlineColor() {
        return pick(R.color.sky_blue, R.color.deep_blue);
    }

    /**
     * The same colour in both schemes, since pick is not consulted.
     */
    public int getBoldColor() {
        return R.color.freshgreen;
    }

    /**
     * A colour value, not a resource id.
     */
    public int getRadioBackgroundColor() {
        return pick(Color.BLACK, Color.WHITE);
    }

    public int getButtonBackground() {
        // The same drawable as the keys, in both schemes.
        return getKeyBackground();
    }

    public int getKeyBackground() {
        return pick(R.drawable.key_dark_background, R.drawable.key_light_background);
    }

    public int getToastBackground() {
        return pick(R.drawable.toast_dark, R.drawable.toast_light);
    }

    /**
     * From here on the drawables do not depend on the scheme.
     */
    public int getCursorDrawable() {
        return R.drawable.cursor;
    }

    public int getDmsIcon() {
        return R.drawable.key_dms;
    }

    /**
     * The same drawable as getDmsIcon, just as getDmsOffIcon matches getDecimalIcon.
     */
    public int getDmsOnIcon() {
        return R.drawable.key_dms;
    }

    public int getDecimalIcon() {
        return R.drawable.key_decimal;
    }

    public int getDmsOffIcon() {
        return R.drawable.key_decimal;
    }

    public int getDeleteKeyIcon() {
        return R.drawable.key_delete;
    }

    public int getDbKeyIcon() {
        return R.drawable.key_db;
    }

    public int getMinusKeyIcon() {
        return R.drawable.key_minus;
    }
}
