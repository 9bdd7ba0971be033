/*
 * Loads branding settings from a raw XML resource into a private SharedPreferences file, and
 * serves colors, pictures and tinted bitmaps from that file. gatherBrandData parses only when the
 * stripped text of the branding_revision resource differs from the revision stored last time;
 * parseTag commits each recognised element as a preference. Color getters cache their results in
 * static fields that start at COLOR_NONE and are never reset in this class, so gatherBrandData
 * must run before the first color read in a process. Derived colors shift a base color's
 * brightness by multiples of BRI_FACTOR: a dark base gets brighter and a light one darker.
 */
package ru.alleno.apwnd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.ManagedBitmaps;

public class BrandingHelper {
    public static final String BRAND_PREFERENCES = "AlleNo_BrandingData";

    private static final String COLOR_PRIMARY = "ColorPrimary";
    private static final String COLOR_SECONDARY = "ColorSecondary";
    private static final String COLOR_ACCENT = "ColorAccent";

    private static final String SPLASH_LOGO = "SplashLogo";
    private static final String SPLASH_BACKGROUND = "SplashBackground";
    private static final String FORM_ICON = "FormIcon";

    private static final String FILL_FORM = "FillForm";
    private static final String FILL_FORM_TYPE = "FillFormType";

    /**
     * These are the only FillForm type attribute values parseTag accepts, and they match the three
     * FILL_FORM_* cases in getFormBackground.
     */
    private static final List<String> fillFormTypes = Arrays.asList("color", "picture", "pattern");

    private static final String ATTR_TYPE = "type";

    private static final String FILL_FORM_COLOR = "color";
    private static final String FILL_FORM_PICTURE = "picture";
    private static final String FILL_FORM_PATTERN = "pattern";

    private static final String BRAND_REVISION = "BrandRevision";
    /**
     * On first run this is the stored revision, so parsing happens unless the revision resource
     * reads exactly this text.
     */
    private static final String DEFAULT_BRAND_REVISION = "AlleNo_StockBranding";

    public static final String DEFAULT_TXT_BRAND_REVISION = "AlleNoRevision20_gradient";
    private static final String DEFAULT_COLOR_PRIMARY = "#0081C9";

    private static final String COLOR_MAIN_BUTTON = "ColorMainButton";
    private static final String DEFAULT_COLOR_MAIN_BUTTON = "#0081C9";

    private static final String DEFAULT_COLOR_SECONDARY = "#A1D2EE";
    private static final String DEFAULT_COLOR_ACCENT = "#9CDA55";

    /**
     * Public and mutable; a new value only affects derived colors that are not cached yet.
     */
    public static int BRI_FACTOR = 20;
    /**
     * Sentinel for "not read yet". A stored color whose int equals -2 would never be cached and
     * would be re-read on every call.
     */
    private static final int COLOR_NONE = -2;
    private static int s_PrimaryColor = COLOR_NONE;
    private static int s_SecondaryColor = COLOR_NONE;
    private static int s_AccientColor = COLOR_NONE;
    private static int s_SelectedCellColor = COLOR_NONE;
    private static int s_PressedTabColor = COLOR_NONE;
    private static int s_ButtonColor = COLOR_NONE;
    private static int s_PressedButtonColor = COLOR_NONE;
    private static int s_MainButtonColor = COLOR_NONE;
    private static int s_PressedMainButtonColor = COLOR_NONE;

    public static void gatherBrandData(Context context) {
        int brandingId = R.raw.branding_data;

        parseBrandXML(context, brandingId);
    }

    private static boolean checkDiff(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(BRAND_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sPrefEditor = sPref.edit();

        // Both revisions lose surrounding whitespace and all line breaks, so the newline
        // readRawTextFile adds after each line does not count as a change. A null from
        // readRawTextFile becomes a NullPointerException here.
        String baseBrandRevision = stripString(Objects.requireNonNull(sPref.getString(BRAND_REVISION, DEFAULT_BRAND_REVISION)));
        String currentBrandRevision = stripString(Objects.requireNonNull(readRawTextFile(context, R.raw.branding_revision)));

        // The current revision is saved before any parsing, so the next call returns false unless
        // the resource text changes.
        sPrefEditor.putString(BRAND_REVISION, currentBrandRevision);
        sPrefEditor.apply();

        return !baseBrandRevision.equals(currentBrandRevision);
    }

    private static void parseBrandXML(Context context, int brandingId) {
        if (checkDiff(context)) {
            try {
                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                xmlPullParserFactory.setNamespaceAware(true);
                XmlPullParser xpp = xmlPullParserFactory.newPullParser();
                xpp.setInput(new StringReader(readRawTextFile(context, brandingId)));

                // tagName and tagAttribute hold the most recent start tag. skip marks text that
                // follows an end tag, so that text is not credited to the element that just
                // closed.
                String tagName = "";
                Map<String, String> tagAttribute = new HashMap<>();
                boolean skip = false;
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            tagName = xpp.getName();
                            skip = false;
                            // Attributes are cleared at each start tag, so the FillForm check
                            // never sees attributes left over from an earlier element.
                            tagAttribute.clear();

                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                tagAttribute.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            // When a ColorPrimary element closes, the whitespace before the next
                            // start tag arrives as TEXT while tagName is still ColorPrimary; skip
                            // keeps that text from reaching parseTag. Text that follows a nested
                            // child's end inside a parent is dropped the same way.
                            skip = true;
                            break;
                        case XmlPullParser.TEXT:
                            // Text right after a start tag goes to parseTag with that tag's name
                            // and attributes; parseTag ignores names it does not know.
                            if (!skip) parseTag(context, tagName, tagAttribute, xpp.getText());
                    }
                    xpp.next();
                }
            } catch (XmlPullParserException e) {
                // An XmlPullParserException, including the one parseTag throws for FillForm, ends
                // the loop; elements handled before it stay committed.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a fresh editor and commits synchronously for each element. Colors go through
     * Color.parseColor, which throws IllegalArgumentException on text it cannot parse, and
     * parseBrandXML does not catch that exception.
     */
    private static void parseTag(Context context, String tagName, Map<String, String> tagAttribute, String tagContent) throws XmlPullParserException {
        SharedPreferences sPref = context.getSharedPreferences(BrandingHelper.BRAND_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sPrefEditor = sPref.edit();

        switch (tagName) {
            case COLOR_PRIMARY:
            case COLOR_SECONDARY:
            case COLOR_ACCENT:
            case COLOR_MAIN_BUTTON:
                // Colors are stored as ints: "#0081C9" becomes 0xFF0081C9.
                sPrefEditor.putInt(tagName, Color.parseColor(tagContent));
                break;

            case SPLASH_LOGO:
            case SPLASH_BACKGROUND:
            case FORM_ICON:
            case FILL_FORM:
                // Picture names and the form fill are kept as raw strings; for FillForm, the
                // meaning of the string depends on the type stored below.
                sPrefEditor.putString(tagName, tagContent);
                break;
        }

        switch (tagName) {
            case FILL_FORM:
                // The check throws when the type attribute is absent or not a known fill type.
                if (!tagAttribute.containsKey(ATTR_TYPE) || !fillFormTypes.contains(tagAttribute.get(ATTR_TYPE)))
                    throw new XmlPullParserException("Отстутствует или неверный атрибут типа фона у формы");
                // Reached only after validation. When the check throws, commit is skipped, so
                // neither the FillForm value nor its type from this element is saved.
                sPrefEditor.putString(FILL_FORM_TYPE, tagAttribute.get(ATTR_TYPE));
                break;
        }

        sPrefEditor.commit();
    }

    public static int getPrimaryColor(Context context) {
        if (s_PrimaryColor == COLOR_NONE)
            s_PrimaryColor = getColor(context, COLOR_PRIMARY);
        return s_PrimaryColor;
    }

    public static int getSecondaryColor(Context context) {
        if (s_SecondaryColor == COLOR_NONE)
            s_SecondaryColor = getColor(context, COLOR_SECONDARY);
        return s_SecondaryColor;
    }

    public static int getAccientColor(Context context) {
        if (s_AccientColor == COLOR_NONE)
            s_AccientColor = getColor(context, COLOR_ACCENT);
        return s_AccientColor;
    }

    public static Drawable getSplashLogo(Context context) {
        return ManagedBitmaps.getPicture(context, SPLASH_LOGO);
    }

    public static Drawable getSplashBackground(Context context) {
        return ManagedBitmaps.getPicture(context, SPLASH_BACKGROUND);
    }

    public static Drawable getFormIcon(Context context) {
        return ManagedBitmaps.getPicture(context, FORM_ICON);
    }

    public static Drawable getFormBackground(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(BrandingHelper.BRAND_PREFERENCES, Context.MODE_PRIVATE);
        Drawable result = null;
        // With no stored type, the fill defaults to a plain color, and with no stored FillForm
        // that color is white.
        String fillType = sPref.getString(FILL_FORM_TYPE, FILL_FORM_COLOR);
        switch (fillType) {
            case FILL_FORM_COLOR:
                result = new ColorDrawable(Color.parseColor(sPref.getString(FILL_FORM, "#FFFFFF")));
                break;
            case FILL_FORM_PICTURE:
            case FILL_FORM_PATTERN:
                // For picture and pattern, the FillForm text is a bitmap name passed to
                // ManagedBitmaps; pattern also tiles the bitmap in both directions.
                String drawableName = sPref.getString(FILL_FORM, null);
                BitmapDrawable bitmapDrawable = ManagedBitmaps.getDrawableFromBitmap(drawableName);
                if (fillType.equals(FILL_FORM_PATTERN)) {
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                result = bitmapDrawable;
                break;
        }

        // result stays null only for a stored type outside the three cases, which parseTag never
        // writes.
        return result;
    }

    public static int getTableTitleColor(Context context) {
        return getSecondaryColor(context);
    }

    public static int getSelectedColumnColor(Context context) {
        int color = getSecondaryColor(context);
        // Recomputed on each call rather than cached. A dark secondary color gets BRI_FACTOR (20)
        // more brightness and a light one 20 less.
        return ColorUtils.changeBrightness(ColorUtils.isDarkColor(color) ? BRI_FACTOR : -BRI_FACTOR, color);
    }

    public static int getSelectedRowColor(Context context) {
        return getAccientColor(context);
    }

    public static int getSelectedCellColor(Context context) {
        if (s_SelectedCellColor == COLOR_NONE) {
            int color = getAccientColor(context);
            // Applies the same ±BRI_FACTOR shift as the selected column, but to the accent color,
            // and caches the result.
            s_SelectedCellColor = ColorUtils.changeBrightness(ColorUtils.isDarkColor(color) ? BRI_FACTOR : -BRI_FACTOR, color);
        }
        return s_SelectedCellColor;
    }

    public static int getUnselectedTabColor(Context context) {
        return Color.WHITE;
    }

    public static int getSelectedTabColor(Context context) {
        return getSecondaryColor(context);
    }

    public static int getPressedTabColor(Context context) {
        if (s_PressedTabColor == COLOR_NONE) {
            int color = getSecondaryColor(context);
            s_PressedTabColor = ColorUtils.changeBrightness(ColorUtils.isDarkColor(color) ? BRI_FACTOR : -BRI_FACTOR, color);
        }
        return s_PressedTabColor;
    }

    public static int getButtonColor(Context context) {
        if (s_ButtonColor == COLOR_NONE) {
            int color = getPrimaryColor(context);
            // Buttons shift the primary color by twice BRI_FACTOR, which is ±40 with the default
            // value.
            s_ButtonColor = ColorUtils.changeBrightness(ColorUtils.isDarkColor(color) ? (BRI_FACTOR * 2) : (BRI_FACTOR * -2), color);
        }
        return s_ButtonColor;
    }

    public static int getPressedButtonColor(Context context) {
        if (s_PressedButtonColor == COLOR_NONE) {
            // Built on the already-shifted button color, and darkness is tested again on that
            // shifted color. With defaults, the pressed color moves another 40 in whichever
            // direction that test picks.
            int color = getButtonColor(context);
            s_PressedButtonColor = ColorUtils.changeBrightness(ColorUtils.isDarkColor(color) ? (BRI_FACTOR * 2) : (BRI_FACTOR * -2), color);
        }
        return s_PressedButtonColor;
    }

    public static int getMenuItemPressedColor(Context context) {
        return getAccientColor(context);
    }

    private static int getColor(Context context, String prefName) {
        SharedPreferences sPref = context.getSharedPreferences(BrandingHelper.BRAND_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key gives 0, fully transparent black, which the callers then cache like any
        // other color.
        return sPref.getInt(prefName, 0);
    }

    public static String readRawTextFile(Context context, int file_id) {
        InputStream inputStream = context.getResources().openRawResource(file_id);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets '\n', so CRLF line ends become LF and any non-empty result ends
                // with a newline.
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    private static String stripString(String string) {
        // Also removes line breaks inside the text, so "rev\n2" and "rev2" compare equal.
        return string.trim().replace("\r", "").replace("\n", "");
    }

    public static Bitmap modifyByGrayscale(Context context, Bitmap bmpOriginal) {
        // Works on a mutable ARGB_8888 copy, so the caller's bitmap is left untouched.
        Bitmap bitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // The first pass draws the copy over itself through a zero-saturation matrix, which turns
        // it gray. The second pass multiplies by the primary color, which gives a monochrome image
        // in primary tones.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);

        paint.setColorFilter(new PorterDuffColorFilter(BrandingHelper.getPrimaryColor(context), PorterDuff.Mode.MULTIPLY));
        c.drawBitmap(bitmap, 0, 0, paint);

        return bitmap;
    }

    public static Bitmap modifyBySrcIn(Context context, Bitmap bmpOriginal) {
        Bitmap bitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();

        // SRC_IN keeps each pixel's alpha and replaces its color with the primary color, which
        // gives a solid silhouette.
        paint.setColorFilter(new PorterDuffColorFilter(BrandingHelper.getPrimaryColor(context), PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, 0, 0, paint);

        return bitmap;
    }

    public static int getMainButtonColor(Context context) {
        if (s_MainButtonColor == COLOR_NONE) {
            SharedPreferences sPref = context.getSharedPreferences(BrandingHelper.BRAND_PREFERENCES, Context.MODE_PRIVATE);
            // Unlike getColor, this falls back to the default main-button color when the key is
            // missing.
            s_MainButtonColor = sPref.getInt(COLOR_MAIN_BUTTON, Color.parseColor(DEFAULT_COLOR_MAIN_BUTTON));
        }

        return s_MainButtonColor;
    }

    public static int getPressedMainButtonColor(Context context) {
        if (s_PressedMainButtonColor == COLOR_NONE) {
            int color = getMainButtonColor(context);
            // The pressed state uses the single ±BRI_FACTOR shift of the main button color, not
            // the doubled one.
            s_PressedMainButtonColor = ColorUtils.changeBrightness(ColorUtils.isDarkColor(color) ? BRI_FACTOR : -BRI_FACTOR, color);
        }
        return s_PressedMainButtonColor;
    }
}
