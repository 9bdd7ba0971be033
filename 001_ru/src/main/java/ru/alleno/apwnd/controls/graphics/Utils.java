/*
 * Static helpers that convert dp to pixels, turn drawable resources into sized or merged bitmaps,
 * build enabled and disabled images for a TextView's start or end side, and parse drawables from
 * XML text. Sizes pass through getPixelsFromDpi, which caches the system density in a static
 * field. Drawables are loaded through drawableFromRes, so each one has its own mutable state
 * before it is tinted or merged. The selector helpers combine an enabled variant and a tinted
 * disabled variant into one state list and hand it to the TextView. The default text color list is
 * also cached statically after it is first built.
 */
package ru.alleno.apwnd.controls.graphics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.alleno.apwnd.R;

/*
Utils for simplify graphics using
 */
public final class Utils {
    /**
     * Zero means the density has not been read yet. The first dp conversion fills it from the
     * system display metrics, and later calls reuse it.
     */
    private static float densityDpi = 0;
    private static ColorStateList _defColorStateListOfText = null;

    //  getting pixels from DPI
    public static int getPixelsFromDpi(float dp) {
        if (densityDpi == 0)
            densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
         // Scales dp by the density over the 160 dpi baseline and rounds the result; for example,
         // 4 dp at 320 dpi gives round(320*4/160) = 8 px.
         return Math.round((densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT));
    }

    //  getting DisplayMetrics
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics result = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns null rather than empty metrics when the context has no window manager, so
        // callers must check the result.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(result);
        } else
            result = null;
        return result;
    }

    //  getting BitMap by Vector Drawable
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, float boundsHdp, float boundsVdp) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // The bitmap takes the drawable's intrinsic size, so a drawable that reports a zero or
        // negative intrinsic size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int boundsH = getPixelsFromDpi(boundsHdp);
        int boundsV = getPixelsFromDpi(boundsVdp);
        // Left and top are inset by half the margin, and right and bottom by the full margin. For
        // example, 4 dp at 320 dpi on a 48 px bitmap gives bounds from 4,4 to 40,40, so the image
        // is drawn shrunk inside a bitmap of unchanged size.
        drawable.setBounds(boundsH/2, boundsV/2, canvas.getWidth()-boundsH, canvas.getHeight()-boundsV);
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDrawable asBitmap(Context context, int drawableId, float boundsHdp, float boundsVdp) {
        return new BitmapDrawable(context.getResources(), getBitmapFromVectorDrawable(context, drawableId, boundsHdp, boundsVdp));
    }
    /**
     * Uses a 4 dp margin on both axes.
     */
    public static BitmapDrawable asBitmap(Context context, int drawableId) {
        float margin = 4.0f;
        return new BitmapDrawable(context.getResources(), getBitmapFromVectorDrawable(context, drawableId, margin, margin));
    }


    public static Drawable drawableFromRes(Context context, @DrawableRes int drawableId) {
        // mutate() on a new drawable from the constant state keeps later tint and bounds changes
        // from spilling onto other drawables loaded from the same resource. requireNonNull throws
        // if the drawable has no constant state.
        return Objects.requireNonNull(ContextCompat.getDrawable(context, drawableId).getConstantState()).newDrawable().mutate();
    }

    public static void setViewPaddingDef(View view) {
        int padding = getPixelsFromDpi(4.0f);
        view.setPadding(padding, 0, padding, 0);
    }
    public static void setViewPaddingDefAll(View view) {
        int padding = getPixelsFromDpi(4.0f);
        view.setPadding(padding, padding, padding, padding);
    }
    public static void TextView_setStartOrEndDrawable(TextView tv, Drawable image, boolean atEnd) {
        // The WithIntrinsicBounds call sizes the image to its own intrinsic size and clears the
        // other three sides, so any earlier start or end image is replaced.
        if (atEnd)
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);     // end
        else
            tv.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);    // start
    }

    /**
     * SRC_ATOP paints the tint color only where the image is opaque, keeping its shape and alpha.
     * The same drawable object is returned, so calls can be chained.
     */
    public static Drawable setTintExt(Drawable img, int color) {
        img.setTint(color);
        img.setTintMode(PorterDuff.Mode.SRC_ATOP);
        return img;
    }

    public static void TextView_setStartOrEndSelectorDrawable(TextView tv,
                                                              @DrawableRes int drawableId,
                                                              boolean atEnd) {
        TextView_setStartOrEndSelectorDrawable(tv, drawableId, 0, atEnd);
    }

    public static void TextView_setStartOrEndSelectorDrawable(TextView tv, @DrawableRes int drawableId,
                                                              @DrawableRes int drawableIdBkg,
                                                              boolean atEnd) {
        // A zero resource id clears the chosen side instead of loading an image.
        if (drawableId == 0) {
            TextView_setStartOrEndDrawable(tv, null, atEnd);
        } else {
            Context context = tv.getContext();
            Drawable image;
            image = drawableFromRes(context, drawableId);
            if (drawableIdBkg != 0) {
                Drawable imageBkg = drawableFromRes(context, drawableIdBkg);
                // The background is drawn first and the foreground over it, flattened into one
                // bitmap; this merged image is used for the enabled state only.
                image = mergeToBitmapDrawable(context, imageBkg, image);
            }
            // The disabled image is a separate fresh copy of the foreground alone, without the
            // background. Tinting it leaves the enabled image's colors untouched.
            Drawable imageDisabled = setTintExt(drawableFromRes(context, drawableId),
                    ContextCompat.getColor(context, R.color.control_text_disabled));

            StateListDrawable stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first entry whose states match, so the enabled entry is
            // checked before the disabled one.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, image);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, imageDisabled);

            TextView_setStartOrEndDrawable(tv, stateListDrawable, atEnd);
        }
    }

    private static ColorStateList getDefTextSelectorColors(Context context)
        {
            // The list is built from the first context passed in and then reused for every later
            // TextView.
            if (_defColorStateListOfText != null)
                return _defColorStateListOfText;

            // The empty state set matches any state, so it must come after the disabled entry;
            // otherwise disabled text would never get the disabled color.
            int[][] states = new int[][] {
                    new int[] {-android.R.attr.state_enabled}, // disabled
                    new int[] {}                                            // enabled
            };
            int[] colors = new int[] {
                    context.getResources().getColor(R.color.control_text_disabled),
                    context.getResources().getColor(R.color.control_text_default)
            };
            _defColorStateListOfText = new ColorStateList(states, colors);
            return _defColorStateListOfText;
        }

        public static void TextView_setSelectorTextColorDef (TextView tv) {
            ColorStateList list = getDefTextSelectorColors(tv.getContext());
            if (list != null)
                tv.setTextColor(list);
        }

    /**
     * Both drawables are stretched to the larger of their intrinsic widths and heights, and
     * drawable2 is painted over drawable1.
     */
    public static BitmapDrawable mergeToBitmapDrawable(Context context, Drawable drawable1, Drawable drawable2) {
        // get common border
        int width = Math.max(drawable1.getIntrinsicWidth(), drawable2.getIntrinsicWidth());
        int height = Math.max(drawable1.getIntrinsicHeight(), drawable2.getIntrinsicHeight());

        // Drawables without an intrinsic size report -1. If either axis still ends up at zero or
        // below, both sides fall back to 100 px.
        if (width <= 0 || height <= 0) {
            width = 100; height = 100;
        }

        // set bounds for drawables
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable1.setBounds(0, 0, width, height);
        drawable1.draw(canvas);
        drawable2.setBounds(0, 0, width, height);
        drawable2.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
    public static BitmapDrawable mergeToBitmapDrawable (Context context, int imgRes1, int imgRes2) {
        Drawable drawable1 = drawableFromRes(context, imgRes1);
        Drawable drawable2 = drawableFromRes(context, imgRes2);
        return mergeToBitmapDrawable(context, drawable1, drawable2);
    }

    public static Drawable getDrawableFromXml (Context context,String xmlString){
        Drawable drawable = null;
        // After logging an error, returns null when either argument is null or when the XML cannot
        // be parsed.
        if (context != null && xmlString != null) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xmlString));
                drawable = Drawable.createFromXml(context.getResources(), parser);
            } catch (XmlPullParserException | IOException e) {
                Log.e("DrawableParser", "Error parsing XML drawable: " + e.getMessage());
            }
        } else {
            Log.e("DrawableParser", "Context or XML string is null");
        }
        return drawable;
    }

}
