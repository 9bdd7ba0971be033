package com.quasavex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Resolution;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.CortexDecoderLibrary.CD_PerformanceType;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A bag of useful functions.
 */
public class Utilities
{
    /**
     * Tagged with the decoder library class's simple name rather than this class's, so log lines
     * from these helpers show up under that name.
     */
    private static final String logTag = CortexDecoderLibrary.class.getSimpleName();
    public static int nonce = 0;
    /**
     * Read once when the class initializes; licenseFile is built from this value, while
     * checkAndRenameLicenseFileOnDevice builds its rename target from a fresh Environment call.
     */
    private static final File externalStorageDirectory = Environment.getExternalStorageDirectory();
    /**
     * Single fixed path for the license: checkAndRenameLicenseFileOnDevice renames a found file to
     * this name, checkIfLicenseFileExistsInExtStrgDirectory tests it and getLicenseContentString
     * reads it.
     */
    private static final File licenseFile = new File(externalStorageDirectory + "/LicenseFile.v2c");
    /**
     * Holds no state; every other member is static and is called through the class, so the code
     * here never needs an instance.
     */
    public Utilities()
    {
        super();
    }
    
    /**
     * Native routine; reallyFastGetBitmap hands it an NV21 frame as the first argument and an int
     * array of width*height entries, which then becomes the ARGB_8888 pixels of a Bitmap.
     */
    public static native void NV21ToRGB32(byte[] gray8, int[] rgb32, int width, int height);
    
    /**
     * Native conversions between a packed int pixel array and a one-byte-per-pixel array; their
     * rules and the array sizes they expect are set in native code.
     */
    public static native void RGB32To8bitGrayscale(int[] rgb32, byte[] gray8);
    public static native void RGB32ToGrayscale(int[] rgb32);
    public static native void RGB32From8bitGrayscale(int[] rgb32, byte[] gray8);
    
    
    // Determines the screen orientation from the dimensions of the default display
    private static int getScreenOrientation(final Context context)
    {
        // The window service supplies the default display, whose current width and height are
        // compared below.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final int height = display.getHeight();
        final int width = display.getWidth();

        // Equal sides are reported as square before either other test. Otherwise the smaller width
        // means portrait: 1080 wide by 1920 high returns ORIENTATION_PORTRAIT, and 1920 by 1080
        // returns ORIENTATION_LANDSCAPE.
        if (width == height)
        {
            return Configuration.ORIENTATION_SQUARE;
        }
        if (width < height)
        {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns, in ascending order, every position of key that lies outside double quotes, using
     * one in-quotes flag that each '"' toggles. For 1 "a#b"#2 with key '#', the quoted '#' is
     * skipped and only the one after the closing quote is returned. Quotes cannot be escaped, so
     * an unmatched '"' makes every later key count as quoted. An empty string gives an empty list.
     */
    private static List<Integer> findUnquotedIndices(String licenseContent, char key)
    {
        char[] chars = licenseContent.toCharArray();
        boolean flag = false;
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < chars.length; ++i)
        {
            // Each quote flips the state, so text between the first and second quote, the third
            // and fourth, and so on counts as quoted.
            if (chars[i] == '"')
            {
                if (flag == true)
                {
                    flag = false;
                }
                else
                {
                    flag = true;
                }
            }
            // A position is recorded only while the flag is false, so a space or '#' inside a
            // quoted value never becomes a separator for the callers.
            if (chars[i] == key)
            {
                if (flag == false)
                {
                    indices.add(i);
                }
            }
        }
        return indices;
    }

    // Packs each NV21 pixel as (Y, U, V) into the RGB channels; the color matrix converts it later
    private static void nv21ToRgbArray(int width, int height, byte[] input, int[] output)
    {
        // outIndex and yp advance once per pixel, so output needs width*height entries and input
        // needs a full NV21 frame of width*height*3/2 bytes.
        int outIndex = 0;
        int yp = 0;
        // The chroma plane begins right after the width*height luma bytes. NV21 stores it as
        // interleaved V,U pairs, so vIndex points at a V byte and the matching U byte is the next
        // one.
        int vIndex = width * height;
        // Flips between 0 and 1 on each row, so that two luma rows read the same chroma row.
        int rowParity = 0;

        for (int row = 0; row < height; ++row)
        {
            // step runs 0,2,0,2 across a row, so the chroma indexes advance after every second
            // pixel and each V,U pair covers two neighbouring pixels.
            int step = 0;
            int uIndex = vIndex + 1;
            // Computed before vIndex moves. On even rows rowParity is 0, so the next row restarts
            // at the same chroma row; on odd rows it is 1, so the next row starts width bytes
            // further on. For width 4 and height 2, chroma starts at 8, and both rows read V at
            // 8,8,10,10 and U at 9,9,11,11.
            final int nextRowStart = vIndex + rowParity * width;
            rowParity = (rowParity + 1) & 1;

            for (int col = 0; col < width; ++col)
            {
                // Red carries Y, green carries U and blue carries V. Each byte is masked to 0..255
                // because Java bytes are signed.
                output[outIndex] = Color.rgb(input[yp] & 0xff, input[uIndex] & 0xff, input[vIndex] & 0xff);
                outIndex++;
                yp++;
                uIndex += step;
                vIndex += step;
                // (0+2)&2 is 2 and (2+2)&2 is 0, which gives the alternating step without a
                // branch.
                step = (step + 2) & 2;
            }
            // Resets vIndex to the chroma row chosen at the start of this row, undoing the advance
            // made across it.
            vIndex = nextRowStart;
        }
    }

    private static void scanMediaFile(Context context, File imageFile)
    {
        // Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so the media store picks
        // up the new image and gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    // Parses one "index value save" entry and applies it
    private static void applyConfigEntry(@NonNull Context context, @NonNull String configEntry)
    {
        // An entry has the form index value save, for example 110 1 1, or 805 "a b" 1 when the
        // value is quoted text.
        String[] configParams = {};
        // Any quote sends the entry through splitThreePartEntry, which ignores spaces inside
        // quotes. It splits 805 "a b" 1 at the two outer spaces into 805, "a b" with its quotes
        // kept, and 1; a plain split on spaces would give four parts and the entry would be
        // dropped.
        if (configEntry.contains("\""))
        {
            configParams = splitThreePartEntry(configEntry);
        }
        else
        {
            configParams = configEntry.split(" ");
        }
        // An entry that does not yield exactly three parts is skipped without any message.
        if (configParams.length == 3)
        {
            final boolean isToBeSaved;
            // Only the exact text 1 marks the entry for saving; 0 or any other text means it is
            // not saved.
            isToBeSaved = configParams[2].equals("1");
            // A one-character value cannot be a quoted string, so it goes straight to the integer
            // path; longer values are checked for quotes first.
            if (configParams[1].length() > 1)
            {
                if (configParams[1].contains("\""))
                {
                    // Removes every quote, so "a b" becomes a b before it is sent and stored.
                    final String value = configParams[1].replaceAll("\"", "");
                    applyStringSetting(context, configParams[0], value, isToBeSaved);
                    // this is a string setting
                    // don't forget to replace any double quotation marks from config string
                }
                else
                {
                    // Integer.parseInt throws NumberFormatException for text such as 1x. Neither
                    // this method nor configurationCodeParser catches it, so the entries after it
                    // are not applied.
                    final int value = Integer.parseInt(configParams[1]);
                    // integer setting
                    applyIntSetting(context, configParams[0], value, isToBeSaved);
                }
            }
            else
            {
                final int value = Integer.parseInt(configParams[1]);
                applyIntSetting(context, configParams[0], value, isToBeSaved);
            }
        }
    }

    /**
     * Maps a numeric setting index to a preference key, stores a value under that key, and sends a
     * value for the same index to the library with CRD_Set. For a few indices the stored value and
     * the sent value differ. Both steps happen only when isToBeSaved is true; otherwise the call
     * only logs. An index with no case returns without storing or sending anything.
     */
    private static void applyIntSetting(
        @NonNull Context context,
        @NonNull String structIndexString,
        int value,
        boolean isToBeSaved
    )
    {
        Log.i("Config Barcode:", structIndexString + " : " + value);
        if (isToBeSaved)
        {
            // On/off settings are stored and passed to the library as 1 or 0
            final int flag = (value == 1) ? 1 : 0;
            // flag is 1 only when value is exactly 1, so 2 or -1 count as off. Checksum, polarity,
            // length, bar-count and value-range indices use the raw value instead.
            int libraryValue;
            switch (structIndexString)
            {
                // For example, the entry 100 1 1 stores 1 under the GoCode enable key and sends
                // CRD_Set(100, 1); the entry 100 5 1 stores and sends 0.
                case "100":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Enable", flag);
                    libraryValue = flag;
                    break;
                case "101":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Enable", flag);
                    libraryValue = flag;
                    break;
                case "102":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_ENABLE", flag);
                    libraryValue = flag;
                    break;
                case "103":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Enable", flag);
                    libraryValue = flag;
                    break;
                case "104":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MaxiCode_Enable", flag);
                    libraryValue = flag;
                    break;
                case "105":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PDF417_Enable", flag);
                    libraryValue = flag;
                    break;
                case "106":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroPDF417_Enable", flag);
                    libraryValue = flag;
                    break;
                case "107":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", flag);
                    libraryValue = flag;
                    break;
                case "108":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", flag);
                    libraryValue = flag;
                    break;
                case "109":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", flag);
                    libraryValue = flag;
                    break;
                case "110":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_Enable", flag);
                    libraryValue = flag;
                    break;
                case "111":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Enable", flag);
                    libraryValue = flag;
                    break;
                case "112":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_Enable", flag);
                    libraryValue = flag;
                    break;
                case "113":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Enable", flag);
                    libraryValue = flag;
                    break;
                case "114":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Enable", flag);
                    libraryValue = flag;
                    break;
                case "115":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Enable", flag);
                    libraryValue = flag;
                    break;
                case "116":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Enable", flag);
                    libraryValue = flag;
                    break;
                case "117":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Enable", flag);
                    libraryValue = flag;
                    break;
                case "118":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Enable", flag);
                    libraryValue = flag;
                    break;
                case "119":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", flag);
                    libraryValue = flag;
                    break;
                case "120":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", flag);
                    libraryValue = flag;
                    break;
                case "121":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", flag);
                    libraryValue = flag;
                    break;
                case "122":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", flag);
                    libraryValue = flag;
                    break;
                case "123":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", flag);
                    libraryValue = flag;
                    break;
                case "127":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HanXin_Enable", flag);
                    libraryValue = flag;
                    break;
                case "128":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroQR_Enable", flag);
                    libraryValue = flag;
                    break;
                case "129":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Model1", flag);
                    libraryValue = flag;
                    break;
                case "130":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Enable", flag);
                    libraryValue = flag;
                    break;
                case "133":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Enable", flag);
                    libraryValue = flag;
                    break;
                case "140":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Enable", flag);
                    libraryValue = flag;
                    break;
                case "141":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code32_Enable", flag);
                    libraryValue = flag;
                    break;
                case "142":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Plessey_Enable", flag);
                    libraryValue = flag;
                    break;
                case "143":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Enable", flag);
                    libraryValue = flag;
                    break;
                case "144":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Telepen_Enable", flag);
                    libraryValue = flag;
                    break;
                case "145":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_Enable", flag);
                    libraryValue = flag;
                    break;
                case "146":
                    // Always stored and applied as disabled
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_Enable", 0);
                    libraryValue = 0;
                    break;
                case "147":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Enable", flag);
                    libraryValue = flag;
                    break;
                case "148":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Enable", flag);
                    libraryValue = flag;
                    break;
                case "149":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code49_Enable", flag);
                    libraryValue = flag;
                    break;
                case "151":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CodaBlock_Enable", flag);
                    libraryValue = flag;
                    break;
                case "152":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Enable", flag);
                    libraryValue = flag;
                    break;
                case "153":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPostnet_Enable", flag);
                    libraryValue = flag;
                    break;
                case "154":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPlanet_Enable", flag);
                    libraryValue = flag;
                    break;
                case "155":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSIntelligentMail_Enable", flag);
                    libraryValue = flag;
                    break;
                case "156":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPU_Enable", flag);
                    libraryValue = flag;
                    break;
                case "157":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_AustraliaPost_Enable", flag);
                    libraryValue = flag;
                    break;
                case "158":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DutchPost_Enable", flag);
                    libraryValue = flag;
                    break;
                case "159":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_JapanPost_Enable", flag);
                    libraryValue = flag;
                    break;
                case "160":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_RoyalMail_Enable", flag);
                    libraryValue = flag;
                    break;
                case "161":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_KoreaPost_Enable", flag);
                    libraryValue = flag;
                    break;
                case "162":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Enable", flag);
                    libraryValue = flag;
                    break;
                case "163":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Enable", flag);
                    libraryValue = flag;
                    break;
                case "164":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CanadaPost_Enable", flag);
                    libraryValue = flag;
                    break;
                case "165":
                    // Always stored and applied as disabled
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_BC412_Enable", 0);
                    libraryValue = 0;
                    break;
                // Checksum modes are kept as given: 200 2 1 stores 2 and sends 2, with no range
                // check here.
                case "200":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Checksum", value);
                    libraryValue = value;
                    break;
                case "201":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Checksum", value);
                    libraryValue = value;
                    break;
                case "202":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Checksum", value);
                    libraryValue = value;
                    break;
                case "203":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_FullASCII", flag);
                    libraryValue = flag;
                    break;
                case "204":
                    // Odd lengths are stored as 8; the library still receives the given value
                    if (value % 2 == 0)
                    {
                        // For example, 10 is stored as 10 and 7 is stored as 8. A value of -3 is
                        // odd as well, because -3 % 2 is -1, not 0.
                        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", value);
                    }
                    else
                    {
                        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
                    }
                    libraryValue = value;
                    break;
                case "207":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Expansion", flag);
                    libraryValue = flag;
                    break;
                case "209":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Polarity", value);
                    libraryValue = value;
                    break;
                case "210":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Mirror", value);
                    libraryValue = value;
                    break;
                case "211":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Polarity", value);
                    libraryValue = value;
                    break;
                case "212":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Polarity", value);
                    libraryValue = value;
                    break;
                case "214":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Polarity", value);
                    libraryValue = value;
                    break;
                case "215":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Polarity", value);
                    libraryValue = value;
                    break;
                case "217":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Mirror", flag);
                    libraryValue = flag;
                    break;
                case "218":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Polarity", flag);
                    libraryValue = flag;
                    break;
                case "219":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_MirrorDecoding", flag);
                    libraryValue = flag;
                    break;
                case "222":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_MirrorDecoding", flag);
                    libraryValue = flag;
                    break;
                case "223":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_MirrorDecoding", flag);
                    libraryValue = flag;
                    break;
                case "225":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_RectDecoding", flag);
                    libraryValue = flag;
                    break;
                case "239":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Checksum", value);
                    libraryValue = value;
                    break;
                case "241":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Checksum", value);
                    libraryValue = value;
                    break;
                case "242":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_StripChecksum", flag);
                    libraryValue = flag;
                    break;
                case "243":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MinimumBars", value);
                    libraryValue = value;
                    break;
                case "244":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MaximumBars", value);
                    libraryValue = value;
                    break;
                case "245":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MinimumValue", value);
                    libraryValue = value;
                    break;
                case "246":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MaximumValue", value);
                    libraryValue = value;
                    break;
                case "247":
                    // Stored as given, but always applied as disabled
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_ReverseDecoding", flag);
                    libraryValue = 0;
                    break;
                case "249":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_StripChecksum", flag);
                    libraryValue = flag;
                    break;
                case "250":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_ConvertToEAN13", flag);
                    libraryValue = flag;
                    break;
                case "251":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_ConvertToEAN13", flag);
                    libraryValue = flag;
                    break;
                case "254":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", flag);
                    libraryValue = flag;
                    break;
                case "255":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", flag);
                    libraryValue = flag;
                    break;
                case "256":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripCheckDigit", flag);
                    libraryValue = flag;
                    break;
                case "257":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripCheckDigit", flag);
                    libraryValue = flag;
                    break;
                case "258":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_StripCheckDigit", flag);
                    libraryValue = flag;
                    break;
                case "259":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_StripCheckDigit", flag);
                    libraryValue = flag;
                    break;
                case "260":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_StripStartStopChar", flag);
                    libraryValue = flag;
                    break;
                case "261":
                    // The library expects the inverted value
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_StripStartStopChar", flag);
                    // The entry 261 1 1 stores 1 but sends CRD_Set(261, 0); 261 0 1 stores 0 and
                    // sends 1.
                    libraryValue = 1 - flag;
                    break;
                case "262":
                    // The library expects the inverted value
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_StripStartStopChar", flag);
                    libraryValue = 1 - flag;
                    break;
                case "271":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_BC412_ReverseDecoding", flag);
                    libraryValue = flag;
                    break;
                case "278":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement2Digit", flag);
                    libraryValue = flag;
                    break;
                case "279":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement2Digit", flag);
                    libraryValue = flag;
                    break;
                case "280":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement2Digit", flag);
                    libraryValue = flag;
                    break;
                case "281":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement2Digit", flag);
                    libraryValue = flag;
                    break;
                case "282":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement5Digit", flag);
                    libraryValue = flag;
                    break;
                case "283":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement5Digit", flag);
                    libraryValue = flag;
                    break;
                case "284":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement5Digit", flag);
                    libraryValue = flag;
                    break;
                case "285":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement5Digit", flag);
                    libraryValue = flag;
                    break;
                case "286":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementAddSpace", flag);
                    libraryValue = flag;
                    break;
                case "287":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementAddSpace", flag);
                    libraryValue = flag;
                    break;
                case "288":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementAddSpace", flag);
                    libraryValue = flag;
                    break;
                case "289":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementAddSpace", flag);
                    libraryValue = flag;
                    break;
                case "290":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementRequired", flag);
                    libraryValue = flag;
                    break;
                case "291":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementRequired", flag);
                    libraryValue = flag;
                    break;
                case "292":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementRequired", flag);
                    libraryValue = flag;
                    break;
                case "293":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementRequired", flag);
                    libraryValue = flag;
                    break;
                case "296":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", flag);
                    libraryValue = flag;
                    break;
                case "359":
                case "360":
                case "361":
                case "362":
                    // Applied to the library only, not persisted
                    libraryValue = flag;
                    break;
                case "500":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_MinimumLength", value);
                    libraryValue = value;
                    break;
                case "501":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_MinimunLength", value);
                    libraryValue = value;
                    break;
                case "502":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_MinimumLength", value);
                    libraryValue = value;
                    break;
                case "503":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_MinimumLength", value);
                    libraryValue = value;
                    break;
                case "510":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_MinimunLength", value);
                    libraryValue = value;
                    break;
                case "511":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_MinimumLength", value);
                    libraryValue = value;
                    break;
                case "514":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Checksum", value);
                    libraryValue = value;
                    break;
                case "515":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Checksum", value);
                    libraryValue = value;
                    break;
                case "516":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Checksum", value);
                    libraryValue = value;
                    break;
                case "517":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Checksum", value);
                    libraryValue = value;
                    break;
                case "518":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Checksum", value);
                    libraryValue = value;
                    break;
                case "810":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_Enable", flag);
                    libraryValue = flag;
                    break;
                case "811":
                    // Stored under a lowercase key, unlike the other keys in this switch, so
                    // anything that reads this preference must use the same spelling.
                    PrefUtil.storeSettingsToPreferences(context, "cdsdk_format_output_option_validation", value);
                    libraryValue = value;
                    break;
                // An unknown index, such as 124 or 999, leaves both the preferences and the
                // library untouched.
                default:
                    return;
            }
            // Only strings matched by a case label reach this parse, so it cannot fail here; "110"
            // becomes 110.
            final int structIndex = Integer.parseInt(structIndexString);
            CortexDecoderLibrary.CRD_Set(structIndex, libraryValue);
        }
    }

    /**
     * Writes the bitmap into a fixed subfolder of the external Pictures directory as name plus
     * extension, then asks the media scanner to index it.
     */
    private static void saveBitmapToStorage(
        Context context,
        String name,
        Bitmap bitmap,
        Bitmap.CompressFormat format)
    {
        Debug.debug(logTag, "saveBitmap(" + name + ")");
        // Any format other than JPEG gets the .png extension; the two public callers pass only
        // JPEG or PNG.
        final String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : "png";
        // The subfolder and its parents are created when missing, and a file with the same name is
        // overwritten.
        File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File dir = new File(path, "CortexDecoder");

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        File imageFile = new File(dir, String.format("%s.%s", name, extension));

        Log.i(logTag, "Saving image \"" + imageFile + "\"");
        try
        {
            // createNewFile returns false when the file already exists; the stream opened next
            // truncates it in either case.
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Quality 80 affects only JPEG output; Android ignores the quality value for lossless
            // PNG.
            bitmap.compress(format, 80, fos);
            fos.close();

            // The media scan runs only after the compress and close have finished without an
            // exception.
            scanMediaFile(context, imageFile);

            Debug.debug(logTag, "saveBitmap(" + name + ") done");
        }
        catch (IOException e)
        {
            // IO failures are logged and swallowed, so callers get no sign that the image was not
            // written.
            Log.e(logTag, "Could not write jpeg: ", e);
        }
    }

    /**
     * Sends a text setting to the library first and stores it second. Unlike applyIntSetting, the
     * library call happens whether or not isToBeSaved is set, and an index without a case below is
     * still sent.
     */
    private static void applyStringSetting(
        @NonNull Context context,
        @NonNull String structIndexString,
        @NonNull String value,
        boolean isToBeSaved)
    {
        Log.i("Config Barcode:", structIndexString + " : " + value);

        // The value goes through convertArrayToByteBuffer, which keeps the low 8 bits of each char
        // and adds no trailing zero byte. A non-numeric index makes parseInt throw before anything
        // is sent.
        CortexDecoderLibrary.CRD_Set(Integer.parseInt(structIndexString), Utilities.convertArrayToByteBuffer(value.toCharArray()));

        if (isToBeSaved)
        {
            // Only indices 803 to 809 are persisted. Any other index is sent but not stored: 812
            // "x" 1 reaches CRD_Set but no preference.
            switch (structIndexString)
            {
                case "805":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_StrMatchReplace_String", value);
                    break;

                case "803":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataParsing_DLParsing_String", value);
                    break;

                case "806":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_GS1Parsing_String", value);
                    break;

                case "804":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_DataFormatting_String", value);
                    break;

                case "807":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_UDIParsing_String", value);
                    break;

                case "808":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_ISOParsing_String", value);
                    break;

                case "809":
                    PrefUtil.storeSettingsToPreferences(context, "CDSDK_PERF_ISO1Parsing_String", value);
                    break;

            }
        }
    }

    /**
     * Tests one bit, where position 0 is the lowest. isBitSet(5, 2) is true because 5 is binary
     * 101, and isBitSet(5, 1) is false. Java uses only the low five bits of the shift count, so
     * positions 0 to 31 are the distinct ones.
     */
    private static boolean isBitSet(int bits, int position)
    {
        return (bits & (1 << position)) != 0;
    }

    /*
    Strips the header and trailer from the configuration string and returns the
    entries found between '#' separators that are not inside quotation marks.
     */
    private static String[] splitConfigEntries(String configString)
    {
        // Drops the first 4 and the last 2 characters. configurationCodeParser checks for at least
        // 6 characters first, so the indexes stay valid, and a 6-character input leaves an empty
        // string.
        final String noHeader = configString.substring(4, configString.length() - 2);
        // Quoted '#' characters are ignored, so a text value may contain '#'.
        final List<Integer> indices = findUnquotedIndices(noHeader, '#');
        List<String> configEntries = new ArrayList<>();

        // Each entry is the text between two consecutive separators, so text before the first '#'
        // or after the last one is dropped. For #a#b# the separators at 0, 2 and 4 give a and b;
        // with fewer than two separators the result is empty.
        for (int i = 0; i < indices.size() - 1; ++i)
        {
            configEntries.add(noHeader.substring(indices.get(i) + 1, indices.get(i + 1)));
        }
        return configEntries.toArray(new String[0]);
    }

    /**
     * Uses the same trim as splitConfigEntries: the first 4 and last 2 characters go. It then
     * removes every occurrence of the marker text and every double quote, and returns what remains
     * as the key.
     */
    private static String extractLicenseKey(@NonNull String configString)
    {
        final String noHeader = configString.substring(4, configString.length() - 2);
        final String key = noHeader.replace("CDSDKLIC", "");
        final String keyNoQuotes = key.replaceAll("\"", "");
        return keyNoQuotes;
    }

    public static int byteToInt(byte b)
    {
        // Reads the byte as unsigned: (byte) 0xF0 gives 240 rather than -16.
        return b & 0xFF;
    }

    public static int bytesToInt(byte b7, byte b6, byte b5, byte b4)
    {
        // Builds a big-endian int with b7 as the highest byte. Each mask is needed because a byte
        // is sign-extended when shifted: (byte) 0x80 << 16 is 0xFF800000, and the mask keeps only
        // 0x00800000. The bytes 01 02 03 04 give 0x01020304, which is 16909060.
        return (b7 << 24) & 0xFF000000
                | (b6 << 16) & 0x00FF0000
                | (b5 << 8) & 0x0000FF00
                | (b4) & 0x000000FF;
    }

    // Entries with a quoted value are split only on spaces outside quotation marks,
    // so values that contain spaces stay intact. Returns an empty array unless
    // exactly three parts are found.
    private static String[] splitThreePartEntry(String entry)
    {
        // Unlike String.split, a space inside quotes does not count as a separator.
        final List<Integer> indices = findUnquotedIndices(entry, ' ');
        List<String> res = new ArrayList<>();
        // Exactly two unquoted spaces are required. An entry with a doubled space before its last
        // part has three, so this returns an empty array, which applyConfigEntry then skips.
        if (indices.size() == 2)
        {
            res.add(entry.substring(0, indices.get(0)));
            res.add(entry.substring(indices.get(0) + 1, indices.get(1)));
            // The third part runs to the end of the entry, so any text after the second space is
            // kept whole.
            res.add(entry.substring(indices.get(1) + 1));
        }
        return res.toArray(new String[0]);
    }

    /**
     * Checks if .v2c file is present on the device and if yes -- rename it to LicenseFile.v2c
     */
    public static boolean checkAndRenameLicenseFileOnDevice()
    {
        Debug.debug(logTag, "Renaming the license file");
        boolean isRenamed = false;
        if (externalStorageDirectory != null)
        {
            // Lists the matches of LicenseFileFilter in the root of external storage. listFiles
            // returns null when the directory cannot be read, which leaves isRenamed false.
            File[] files = externalStorageDirectory.listFiles(new LicenseFileFilter());
            if (files != null)
            {
                for (File file : files)
                {
                    // Tries each match in turn and stops at the first rename that succeeds, so
                    // later matches stay where they are. renameTo returns false instead of
                    // throwing, so a failed rename simply moves on to the next file.
                    if (file.renameTo(new File(Environment.getExternalStorageDirectory() + "/LicenseFile.v2c")))
                    {
                        isRenamed = true;
                        Debug.debug(logTag, "License File renamed to LicenseFile.v2c");
                        break;
                    }
                }
            }
            if (!isRenamed)
            {
                Debug.debug(logTag, "There are no .v2c files in the root directory.");
            }
        }
        else
        {
            Debug.debug(logTag, "Error in getting the .v2c file from External Storage Directory.");
        }
        // True only when some file was renamed during this call.
        return isRenamed;
    }

    /**
     * @return true if License file is present in the device else false.
     */
    public static boolean checkIfLicenseFileExistsInExtStrgDirectory()
    {
        Debug.debug(logTag, "Check if the license file is already present in the device.");
        // Tests the fixed path only; it does not check whether the file is readable or well
        // formed.
        return licenseFile.exists();
    }


    /**
     * Applies a whole configuration code: trims it, splits it on unquoted '#', and applies each
     * non-blank entry in turn. Input that fails the checks below is ignored without any error.
     */
    public static void configurationCodeParser(
        @NonNull Context context,
        @NonNull String code)
    {
        // Blank input and input shorter than 6 characters are rejected, because 6 is the least
        // length that survives the 4-plus-2 character trim in splitConfigEntries.
        final boolean isEmpty =  code.trim().equals("");
        final boolean hasHeader =  code.length() >= 6;
        final boolean isValid = !isEmpty && hasHeader;

        if (isValid)
        {
            // Entries are applied in order, so when an index appears twice, the later entry's
            // stored and sent values win.
            String[] configEntries = splitConfigEntries(code);
            for (String configEntry : configEntries)
            {
                // Skips whitespace-only entries, such as the text between ## or # #.
                if (!configEntry.trim().equals("") && (configEntry.length() != 0))
                {
                    applyConfigEntry(context, configEntry);
                }
            }
        }
    }

    /**
     * Extracts the license key text from a license code through extractLicenseKey, after the same
     * blank and length checks used for configuration codes.
     */
    public static String configurationLicParser(@NonNull Context context, @NonNull String code)
    {
        // Returned unchanged when the input is blank or shorter than 30 characters, so a rejected
        // input yields this literal rather than null.
        String licenseKey = "InvalidString";
        final boolean isEmpty =  code.trim().equals("");
        // The 30-character minimum is only a length check; the content is not examined before
        // extraction.
        final boolean hasHeader =  code.length() >= 30;
        final boolean isValid = !isEmpty && hasHeader;

        if (isValid)
        {
            licenseKey = extractLicenseKey(code);
        }
        return licenseKey;
    }

    /**
     * Copies each char into one byte, keeping its low 8 bits: 'A' becomes 0x41, and so does
     * U+0141. The buffer is direct, sized exactly to the input with no trailing zero, and rewound
     * so a reader starts at position 0.
     */
    public static ByteBuffer convertArrayToByteBuffer(char[] inputValue)
    {
        byte[] inputByte = new byte[inputValue.length];
        for (int s = 0; s < inputValue.length; ++s)
        {
            inputByte[s] = (byte) inputValue[s];
        }
        ByteBuffer bb = ByteBuffer.allocateDirect(inputByte.length);
        bb.put(inputByte);
        bb.rewind();
        return bb;
    }

    /**
     * Draws the source through a saturation-0 color matrix onto a new ARGB_8888 bitmap of the same
     * size. The source bitmap is not changed, and the matrix passes alpha through untouched.
     */
    public static Bitmap convertImageToGrayScale(Bitmap bitmapImage)
    {
        int width, height;
        height = bitmapImage.getHeight();
        width = bitmapImage.getWidth();

        Bitmap bitmapGrayScale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmapGrayScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmapImage, 0, 0, paint);

        return bitmapGrayScale;
    }

    public static LicenseStatusCode convertLicenseResponseCodeToLicenseStatusCode(int responseCode)
    {
        // Starts as invalid, so every code other than 0, 2 and 65 maps to
        // LicenseStatus_LicenseInvalid. Codes 0 and 65 both map to valid, and 2 maps to expired.
        LicenseStatusCode statusCode = LicenseStatusCode.LicenseStatus_LicenseInvalid;
        switch (responseCode)
        {
            case 0:
                statusCode = LicenseStatusCode.LicenseStatus_LicenseValid;
                break;
            case 2:
                statusCode = LicenseStatusCode.LicenseStatus_LicenseExpired;
                break;
            case 65:
                statusCode = LicenseStatusCode.LicenseStatus_LicenseValid;
                break;
        }
        Log.d(logTag, "responseCode=" + responseCode);
        return statusCode;
    }

    /**
     * Like convertArrayToByteBuffer, but the array has one extra byte that stays 0, so the buffer
     * ends in a zero byte: "AB" gives the 3 bytes 0x41 0x42 0x00.
     */
    public static ByteBuffer convertStringToByteBuffer(String inputValue)
    {
        byte[] inputByte = new byte[inputValue.length() + 1];
        char[] inputByte1 = inputValue.toCharArray();
        for (int s = 0; s < inputValue.length(); ++s)
        {
            inputByte[s] = (byte) inputByte1[s];
        }
        ByteBuffer bb = ByteBuffer.allocateDirect(inputByte.length);
        bb.put(inputByte);
        bb.rewind();
        return bb;
    }

    /**
     * The Y, U and V values packed by nv21ToRgbArray are converted to RGB by the color matrix.
     */
    public static Bitmap fastGetBitmap(byte[] bytes, int width, int height)
    {
        // Allocates one int per pixel; bytes must hold a full NV21 frame of width*height*3/2 bytes
        // for nv21ToRgbArray to stay in range.
        int[] rgba = new int[width * height];
        nv21ToRgbArray(width, height, bytes, rgba);
        // This intermediate bitmap still holds Y, U and V in its red, green and blue channels;
        // real colors appear only after the filtered draw below.
        Bitmap bitmap = Bitmap.createBitmap(rgba, width, height, Bitmap.Config.ARGB_8888);
        Bitmap bmpRgb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpRgb);
        Paint paint = new Paint();

        ColorMatrix colorMatrix_set_1;
        colorMatrix_set_1 = new ColorMatrix();
        // The platform's preset matrix that turns Y, U and V channels into R, G and B, with U and
        // V expected to be centered on zero.
        colorMatrix_set_1.setYUV2RGB();

        // Keeps Y and alpha and subtracts 128 from green and blue, moving the stored U and V
        // values from 0..255 to -128..127.
        float YUV2RGB_matrix[] =
                {
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, -128,
                        0, 0, 1, 0, -128,
                        0, 0, 0, 1, 0};

        ColorMatrix colorMatrix_set_2;
        colorMatrix_set_2 = new ColorMatrix(YUV2RGB_matrix);

        ColorMatrix colorMatrix;
        colorMatrix = new ColorMatrix();
        // setConcat(a, b) applies b first and then a, so chroma is centered before the YUV to RGB
        // step. Swapping the arguments would convert first and then shift the wrong values.
        colorMatrix.setConcat(colorMatrix_set_1, colorMatrix_set_2);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        c.drawBitmap(bitmap, 0, 0, paint);

        return bmpRgb;
    }

    /**
     * Adapts a rectangle to the display orientation: when cameraWrapper reports 90 or 270 degrees,
     * the x and y axes swap.
     */
    public static Rect fixRect(Rect rect, CameraWrapper cameraWrapper)
    {
        // A null rect returns null without consulting cameraWrapper.
        Rect fixedRect = null;
        if (rect == null)
        {
            fixedRect = null;
        }
        // Swap the axes when the display is rotated by 90 or 270 degrees relative to the camera.
        else
        {
            final int angle = cameraWrapper.getDisplayOrientationWrtCamera();
            if (angle == 90 || angle == 270)
            {
                // Transposes the rectangle across the main diagonal. Rect(10, 20, 30, 40), given
                // as left, top, right, bottom, becomes Rect(20, 10, 40, 30), so its width and
                // height swap as well.
                fixedRect = new Rect(rect.top, rect.left, rect.bottom, rect.right);
            }
            else
            {
                // Returns a new copy even when nothing changes, so callers can modify the result
                // without affecting the input.
                fixedRect = new Rect(rect);
            }
        }
        return fixedRect;
    }

    /**
     * Follows the same rules as the Rect version with float coordinates: null gives null, 90 or
     * 270 degrees transposes the rectangle, and any other angle copies it.
     */
    public static RectF fixRect(RectF rectF, CameraWrapper cameraWrapper)
    {
        RectF fixedRectF = null;
        if (rectF == null)
        {
            fixedRectF = null;
        }
        else
        {
            final int angle = cameraWrapper.getDisplayOrientationWrtCamera();
            if (angle == 90 || angle == 270)
            {
                fixedRectF = new RectF(rectF.top, rectF.left, rectF.bottom, rectF.right);
            }
            else
            {
                fixedRectF = new RectF(rectF);
            }
        }
        return fixedRectF;
    }
    /**
     * Has no null check, so cameraWrapper must be non-null. At 90 degrees, fixSize(1920, 1080, w)
     * returns Size(1080, 1920); at 0 or 180 degrees the order is kept.
     */
    public static Size fixSize(int x, int y, CameraWrapper cameraWrapper)
    {
        // Swap the dimensions when the display is rotated by 90 or 270 degrees relative to the camera.
        final int angle = cameraWrapper.getDisplayOrientationWrtCamera();
        if (angle == 90 || angle == 270)
        {
            return new Size(y, x);
        }
        else
        {
            return new Size(x, y);
        }
    }

    /**
     * A null size gives null; otherwise both branches build a new Size, so the input object is
     * never handed back.
     */
    public static Size fixSize(Size size, CameraWrapper cameraWrapper)
    {
        Size fixedSize = null;
        if (size == null)
        {
            fixedSize = null;
        }
        else
        {
            final int angle = cameraWrapper.getDisplayOrientationWrtCamera();
            if (angle == 90 || angle == 270)
            {
                fixedSize = new Size(size.height, size.width);
            }
            else
            {
                fixedSize = new Size(size.width, size.height);
            }
        }
        return fixedSize;
    }

    /**
     * Picks the supported preview size with the smallest sum of width difference and height
     * difference from the requested size. Returns null when camera is null or reports no sizes.
     */
    public static Size getClosestPreviewSize(Camera camera, int desiredWidth, int desiredHeight)
    {
        Debug.verbose(logTag, "getClosestPreviewSize(" + desiredWidth + ", " + desiredHeight + ")");
        Size result = null;
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null && sizes.size() != 0)
            {
                Camera.Size closestSize = null;
                double min = Double.MAX_VALUE;

                for (Camera.Size size : sizes)
                {
                    Debug.verbose(logTag, "Found preview size "
                            + size.width + " x " + size.height);
                    // For a 1280x720 request, 1280x960 scores 240 and 1920x1080 scores 640 + 360 =
                    // 1000, so 1280x960 wins.
                    double distance = Math.abs(size.height - desiredHeight) + Math.abs(size.width - desiredWidth);
                     // The strict less-than keeps the earlier size in list order when two sizes
                     // tie.
                     if (distance < min)
                    {
                        min = distance;
                        closestSize = size;
                    }
                }
                // closestSize is set on the first pass of the loop, because any finite distance is
                // below Double.MAX_VALUE.
                result = new Size(closestSize.width, closestSize.height);
            }
        }
        return result;
    }

    // Finds approximately the maximum area that has the same aspect ratio as the screen aspect ratio
    public static Size getClosestPreviewSizeROICamera1(List<Camera.Size> sizes, int maxWidth, int maxHeight, double screenAspectRatio)
    {
        // Returns null for a null or empty list. The search uses the same sum-of-differences score
        // and first-wins tie rule as getClosestPreviewSize, but aims at a target computed from the
        // limits and the ratio.
        Size result = null;
        if (sizes != null && sizes.size() != 0)
        {
            // A ratio above 1 is inverted, so 16/9 is used as 9/16. The logged error does not stop
            // the search.
            if (screenAspectRatio > 1.0)
            {
                Log.e(logTag, "getClosestPreviewSizeROICamera1: aspect ratio > 1!");
                screenAspectRatio = 1.0 / screenAspectRatio;
            }
            // The target has width divided by height equal to the ratio and an area equal to
            // maxWidth*maxHeight. For 1920, 1080 and ratio 0.5625, the width is sqrt(1166400) =
            // 1080 and the height is 1080 / 0.5625 = 1920, so the target is 1080x1920.
            final int desiredWidth = (int) Math.sqrt(maxWidth * maxHeight * screenAspectRatio);
            final int desiredHeight = (int) (desiredWidth / screenAspectRatio);

            Camera.Size closestSize = null;
            double min = Double.MAX_VALUE;

            for (Camera.Size size : sizes)
            {
                double distance = Math.abs(size.height - desiredHeight) + Math.abs(size.width - desiredWidth);
                if (distance < min)
                {
                    min = distance;
                    closestSize = size;
                }
            }
            Debug.verbose(logTag, "getClosestPreviewSizeROICamera1 returns size "
                    + closestSize.width + " x " + closestSize.height);
            result = new Size(closestSize.width, closestSize.height);
        }
        return result;
    }

    // Finds approximately the maximum area that has the same aspect ratio as the screen aspect ratio
    public static Size getClosestPreviewSizeROICamera2(
            android.util.Size[] sizes,
            int maxWidth,
            int maxHeight,
            double screenAspectRatio)
    {
        Debug.debug(logTag, "getClosestPreviewSizeROICamera2(" + maxWidth + ", " + maxHeight + ")");
        Size result = null;
        // android.util.Size exists only from API 21 (Lollipop). On older releases the sizes array
        // and the ratio are not read, and maxWidth x maxHeight comes back as the result. On newer
        // ones, the ratio inversion, target sizing and scoring match
        // getClosestPreviewSizeROICamera1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (sizes != null && sizes.length != 0)
            {
                if (screenAspectRatio > 1.0)
                {
                    Log.e(logTag, "getClosestPreviewSizeROICamera2: aspect ratio > 1!");
                    screenAspectRatio = 1.0 / screenAspectRatio;
                }
                final int desiredWidth = (int) Math.sqrt(maxWidth * maxHeight * screenAspectRatio);
                final int desiredHeight = (int) (desiredWidth / screenAspectRatio);

                android.util.Size closestSize = null;
                double min = Double.MAX_VALUE;

                for (android.util.Size size : sizes)
                {
                    double distance = Math.abs(size.getHeight() - desiredHeight) + Math.abs(size.getWidth() - desiredWidth);
                    if (distance < min)
                    {
                        min = distance;
                        closestSize = size;
                    }
                }
                Debug.verbose(logTag, "getClosestPreviewSizeROICamera2 returns size "
                        + closestSize.getWidth() + " x " + closestSize.getHeight());
                result = new Size(closestSize.getWidth(), closestSize.getHeight());
            }
        }
        else
        {
            result = new Size(maxWidth, maxHeight);
        }
        return result;
    }

    /**
     * Returns the default display's Surface rotation constant (ROTATION_0, _90, _180 or _270), not
     * degrees. The fix helpers above instead read an angle in degrees from cameraWrapper.
     */
    public static int getDisplayRotation(Context context)
    {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * Reads the whole license file as UTF-8 text, one line at a time, and returns it.
     * licenseString is assigned only after the loop finishes, so any failure returns "".
     */
    public static String getLicenseContentString()
    {
        Debug.debug(logTag, "Reading the license file to activate");
        String licenseString = "";
        try
        {
            FileInputStream fIn = new FileInputStream(licenseFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn, "UTF-8"));
            String aDataRow = "";
            StringBuilder aBuffer = new StringBuilder();
            while ((aDataRow = myReader.readLine()) != null)
            {
                // readLine strips line endings, so every line, the last one included, is
                // re-terminated with '\n'. CRLF files come back with LF only, and a file without a
                // final newline gains one.
                aBuffer.append(aDataRow).append('\n');
            }
            licenseString = aBuffer.toString();
            Debug.debug(logTag, "License file read, " + licenseString.length() + " characters");
        }
        catch (Exception e)
        {
            // Catches every Exception, including FileNotFoundException for a missing file, and
            // only logs its message.
            Log.e(logTag, "Error reading the license file " + e.getMessage());
        }
        return licenseString;
    }

    /**
     * Walks the bits of licensedSymInt from position 0 up to its highest set bit. For each set bit
     * in 0..26 it adds the matching extended SymbologyType. For most types it also creates that
     * type's properties object and either restores saved settings or applies defaults, depending
     * on replaceDefault.
     */
    public static HashSet<SymbologyType> getLicensedExtendedSym(
        @NonNull Context context,
        int licensedSymInt,
        boolean replaceDefault)
    {
        final HashSet<SymbologyType> returningSet = new HashSet<>();
        // Integer.toBinaryString sets the loop length. For 5 the string is "101", so bits 0 to 2
        // are tested and Code 11 and Plessey are added. For 0 it is "0", which yields an empty
        // set, and a negative mask gives 32 digits.
        final String symString = Integer.toBinaryString(licensedSymInt);
        for (int ii = 0; ii < symString.length(); ++ii)
        {
            if (isBitSet(licensedSymInt, ii))
            {
                switch (ii)
                {
                    case 0:
                        returningSet.add(SymbologyType.SymbologyType_Code11);
                        final Symbologies.Code11Properties code11Prop = new Symbologies.Code11Properties();
                        if (replaceDefault)
                        {
                            code11Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            code11Prop.setDefaults(context);
                        }
                        break;
                    case 1:
                        returningSet.add(SymbologyType.SymbologyType_Code32);
                        final Symbologies.Code32Properties code32Prop = new Symbologies.Code32Properties();
                        if (replaceDefault)
                        {
                            code32Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            code32Prop.setDefaults(context);
                        }
                        break;
                    case 2:
                        returningSet.add(SymbologyType.SymbologyType_Plessy);
                        final Symbologies.PlesseyProperties plesseyProp = new Symbologies.PlesseyProperties();
                        if (replaceDefault)
                        {
                            plesseyProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            plesseyProp.setDefaults(context);
                        }
                        break;
                    case 3:
                        returningSet.add(SymbologyType.SymbologyType_MSIPlessy);
                        final Symbologies.MSIPlesseyProperties msiPlesseyProp = new Symbologies.MSIPlesseyProperties();
                        if (replaceDefault)
                        {
                            msiPlesseyProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            msiPlesseyProp.setDefaults(context);
                        }
                        break;
                    case 4:
                        returningSet.add(SymbologyType.SymbologyType_Telepen);
                        final Symbologies.TelepenProperties telepenProp = new Symbologies.TelepenProperties();
                        if (replaceDefault)
                        {
                            telepenProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            telepenProp.setDefaults(context);
                        }
                        break;
                    case 5:
                        returningSet.add(SymbologyType.SymbologyType_Trioptic);
                        final Symbologies.TriopticProperties triopticProp = new Symbologies.TriopticProperties();
                        if (replaceDefault)
                        {
                            triopticProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            triopticProp.setDefaults(context);
                        }
                        break;
                    case 6:
                        returningSet.add(SymbologyType.SymbologyType_Pharmacode);
                        final Symbologies.PharmacodeProperties pharmacodeProp = new Symbologies.PharmacodeProperties();
                        if (replaceDefault)
                        {
                            pharmacodeProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            pharmacodeProp.setDefaults(context);
                        }
                        break;
                    case 7:
                        returningSet.add(SymbologyType.SymbologyType_Matrix2of5);
                        final Symbologies.Matrix2of5Properties matrix2of5Prop = new Symbologies.Matrix2of5Properties();
                        if (replaceDefault)
                        {
                            matrix2of5Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            matrix2of5Prop.setDefaults(context);
                        }
                        break;
                    case 8:
                        returningSet.add(SymbologyType.SymbologyType_Straight2of5);
                        final Symbologies.Straight2of5Properties straight2of5Prop = new Symbologies.Straight2of5Properties();
                        if (replaceDefault)
                        {
                            straight2of5Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            straight2of5Prop.setDefaults(context);
                        }
                        break;
                    case 9:
                        returningSet.add(SymbologyType.SymbologyType_Code49);
                        final Symbologies.Code49Properties code49Prop = new Symbologies.Code49Properties();
                        if (replaceDefault)
                        {
                            code49Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            code49Prop.setDefaults(context);
                        }
                        break;
                    // Bit 10 adds the type only; no properties object is created or changed.
                    case 10:
                        returningSet.add(SymbologyType.SymbologyType_Codr16k);
                        break;
                    case 11:
                        returningSet.add(SymbologyType.SymbologyType_CodablockF);
                        final Symbologies.CodablockFProperties codablockFProp = new Symbologies.CodablockFProperties();
                        if (replaceDefault)
                        {
                            codablockFProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            codablockFProp.setDefaults(context);
                        }
                        break;
                    case 12:
                        returningSet.add(SymbologyType.SymbologyType_USPSPostnet);
                        final Symbologies.USPSPostnetProperties uspsPostnetProp = new Symbologies.USPSPostnetProperties();
                        if (replaceDefault)
                        {
                            uspsPostnetProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            uspsPostnetProp.setDefaults(context);
                        }
                        break;
                    case 13:
                        returningSet.add(SymbologyType.SymbologyType_USPSPlanet);
                        final Symbologies.USPSPlanetProperties uspsPlanetProp = new Symbologies.USPSPlanetProperties();
                        if (replaceDefault)
                        {
                            uspsPlanetProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            uspsPlanetProp.setDefaults(context);
                        }
                        break;
                    case 14:
                        returningSet.add(SymbologyType.SymbologyType_USPSIntelligentMail);
                        final Symbologies.USPSIntelligentMailProperties uspsIntelligentMailPropProp = new Symbologies.USPSIntelligentMailProperties();
                        if (replaceDefault)
                        {
                            uspsIntelligentMailPropProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            uspsIntelligentMailPropProp.setDefaults(context);
                        }
                        break;
                    case 15:
                        returningSet.add(SymbologyType.SymbologyType_AustraliaPost);
                        final Symbologies.AustraliaPostProperties australiaPostProp = new Symbologies.AustraliaPostProperties();
                        if (replaceDefault)
                        {
                            australiaPostProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            australiaPostProp.setDefaults(context);
                        }
                        break;
                    case 16:
                        returningSet.add(SymbologyType.SymbologyType_DutchPost);
                        final Symbologies.DutchPostProperties dutchPostProp = new Symbologies.DutchPostProperties();
                        if (replaceDefault)
                        {
                            dutchPostProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            dutchPostProp.setDefaults(context);
                        }
                        break;
                    case 17:
                        returningSet.add(SymbologyType.SymbologyType_JapanMail);
                        final Symbologies.JapanPostProperties japanMailProp = new Symbologies.JapanPostProperties();
                        if (replaceDefault)
                        {
                            japanMailProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            japanMailProp.setDefaults(context);
                        }
                        break;
                    case 18:
                        returningSet.add(SymbologyType.SymbologyType_RoyalMail);
                        final Symbologies.RoyalMailProperties royalMailProp = new Symbologies.RoyalMailProperties();
                        if (replaceDefault)
                        {
                            royalMailProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            royalMailProp.setDefaults(context);
                        }
                        break;
                    case 19:
                        returningSet.add(SymbologyType.SymbologyType_UPU);
                        final Symbologies.UPUProperties upuProp = new Symbologies.UPUProperties();
                        if (replaceDefault)
                        {
                            upuProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            upuProp.setDefaults(context);
                        }
                        break;
                    case 20:
                        returningSet.add(SymbologyType.SymbologyType_KoreaPost);
                        final Symbologies.KoreaPostProperties koreaPostProp = new Symbologies.KoreaPostProperties();
                        if (replaceDefault)
                        {
                            koreaPostProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            koreaPostProp.setDefaults(context);
                        }
                        break;
                    case 21:
                        returningSet.add(SymbologyType.SymbologyType_HongKong2of5);
                        final Symbologies.HongKong2of5Properties hongKong2of5Prop = new Symbologies.HongKong2of5Properties();
                        if (replaceDefault)
                        {
                            hongKong2of5Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            hongKong2of5Prop.setDefaults(context);
                        }
                        break;
                    case 22:
                        returningSet.add(SymbologyType.SymbologyType_NEC2of5);
                        final Symbologies.NEC2of5Properties nec2of5Prop = new Symbologies.NEC2of5Properties();
                        if (replaceDefault)
                        {
                            nec2of5Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            nec2of5Prop.setDefaults(context);
                        }
                        break;
                    case 23:
                        returningSet.add(SymbologyType.SymbologyType_IATA2of5);
                        final Symbologies.IATA2of5Properties iata2of5Prop = new Symbologies.IATA2of5Properties();
                        if (replaceDefault)
                        {
                            iata2of5Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            iata2of5Prop.setDefaults(context);
                        }
                        break;
                    case 24:
                        returningSet.add(SymbologyType.SymbologyType_CanadaPost);
                        final Symbologies.CanadaPostProperties canadaPostProp = new Symbologies.CanadaPostProperties();
                        if (replaceDefault)
                        {
                            canadaPostProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            canadaPostProp.setDefaults(context);
                        }
                        break;
                    case 25:
                        returningSet.add(SymbologyType.SymbologyType_BC412);
                        final Symbologies.BC412Properties BC412Prop = new Symbologies.BC412Properties();
                        if (replaceDefault)
                        {
                            BC412Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            BC412Prop.setDefaults(context);
                        }
                        break;
                    // Bit 26 also adds only the type. Set bits from 27 upward match no case and
                    // are ignored.
                    case 26:
                        returningSet.add(SymbologyType.SymbologyType_TLC39);
                        break;
                }
            }
        }
        return returningSet;
    }

    /**
     * Uses the same bit walk as getLicensedSym and maps bits 0 to 6 to performance types. Higher
     * bits are ignored and no settings are touched. For 10, binary 1010, the result holds
     * MULTICODE and PARSE_DL.
     */
    public static HashSet<CD_PerformanceType> getLicensedPerformanceSet(int licencedPerformanceInt)
    {
        final HashSet<CD_PerformanceType> returningSet = new HashSet<>();
        final String symString = Integer.toBinaryString(licencedPerformanceInt);
        for (int ii = 0; ii < symString.length(); ++ii)
        {
            if (isBitSet(licencedPerformanceInt, ii))
            {
                switch (ii)
                {
                    case 0:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_LOW_CONTRAST);
                        break;
                    case 1:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_MULTICODE);
                        break;
                    case 2:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_DPM);
                        break;
                    case 3:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_PARSE_DL);
                        break;
                    case 4:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_PARSE_GS1);
                        break;
                    case 5:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_PARSE_UDI);
                        break;
                    case 6:
                        returningSet.add(CD_PerformanceType.CD_PerformanceType_VERIFIER);
                        break;
                }
            }
        }
        return returningSet;
    }

    // Set the valid symbologies based on the license.
    // The parameter "replaceDefault" is set to true to restore saved settings and
    // false to reset to default values
    public static HashSet<SymbologyType> getLicensedSym(
        @NonNull Context context,
        int licensedSymInt,
        boolean replaceDefault)
    {
        // Bits 0 to 28 map to the base symbologies, and bit n matches the code 1 << n in
        // typeFromLibDef: bit 13 is Code 128 here and code 8192 there. Bits 7 to 9 and 19 to 23
        // change one option on a shared properties object rather than calling restoreSavedSettings
        // or setDefaults for the whole type.
        final HashSet<SymbologyType> returningSet = new HashSet<>();
        final String symString = Integer.toBinaryString(licensedSymInt);
        for (int ii = 0; ii < symString.length(); ++ii)
        {
            if (isBitSet(licensedSymInt, ii))
            {
                switch (ii)
                {
                    case 0:
                    {
                        returningSet.add(SymbologyType.SymbologyType_GC);
                        final Symbologies.GoCodeProperties goCodeProp = new Symbologies.GoCodeProperties();
                        if (replaceDefault)
                        {
                            goCodeProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            goCodeProp.setDefaults(context);
                        }
                        break;
                    }
                    case 1:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DataMatrix);
                        final Symbologies.DataMatrixProperties dmProp = new Symbologies.DataMatrixProperties();
                        if (replaceDefault)
                        {
                            dmProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            dmProp.setDefaults(context);
                        }
                        break;
                    }
                    case 2:
                    {
                        returningSet.add(SymbologyType.SymbologyType_QR);
                        final Symbologies.QRProperties qrProp = new Symbologies.QRProperties();
                        if (replaceDefault)
                        {
                            qrProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            qrProp.setDefaults(context);
                        }
                        break;
                    }
                    case 3:
                    {
                        returningSet.add(SymbologyType.SymbologyType_Aztec);
                        final Symbologies.AztecProperties azProp = new Symbologies.AztecProperties();
                        if (replaceDefault)
                        {
                            azProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            azProp.setDefaults(context);
                        }
                        break;
                    }
                    case 4:
                    {
                        returningSet.add(SymbologyType.SymbologyType_MC);
                        final Symbologies.MaxiCodeProperties mcProp = new Symbologies.MaxiCodeProperties();
                        if (replaceDefault)
                        {
                            mcProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            mcProp.setDefaults(context);
                        }
                        break;
                    }
                    case 5:
                    {
                        returningSet.add(SymbologyType.SymbologyType_PDF417);
                        final Symbologies.PDF417Properties pdfProp = new Symbologies.PDF417Properties();
                        if (replaceDefault)
                        {
                            pdfProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            pdfProp.setDefaults(context);
                        }
                        break;
                    }
                    case 6:
                    {
                        returningSet.add(SymbologyType.SymbologyType_MPDF);
                        final Symbologies.MicroPDF417Properties mpdfProp = new Symbologies.MicroPDF417Properties();
                        if (replaceDefault)
                        {
                            mpdfProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            mpdfProp.setDefaults(context);
                        }
                        break;
                    }
                    case 7:
                    {
                        returningSet.add(SymbologyType.SymbologyType_CCA);
                        final Symbologies.CompositeCodeProperties compCodeProp = new Symbologies.CompositeCodeProperties();
                        // The composite bits 7, 8 and 9 share CompositeCodeProperties. With
                        // replaceDefault, each bit reads its own component flag and writes it
                        // back, leaving the other components alone; the default path calls
                        // setDefaults on the whole object.
                        if (replaceDefault)
                        {
                            final boolean previousStatus = compCodeProp.isCcaDecodingEnabled(context);
                            compCodeProp.setCcaDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            compCodeProp.setDefaults(context);
                        }
                        break;
                    }
                    case 8:
                    {
                        returningSet.add(SymbologyType.SymbologyType_CCB);
                        final Symbologies.CompositeCodeProperties compCodeProp = new Symbologies.CompositeCodeProperties();
                        if (replaceDefault)
                        {
                            final boolean previousStatus = compCodeProp.isCcbDecodingEnabled(context);
                            compCodeProp.setCcbDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            compCodeProp.setDefaults(context);
                        }
                        break;
                    }
                    case 9:
                    {
                        returningSet.add(SymbologyType.SymbologyType_CCC);
                        final Symbologies.CompositeCodeProperties compCodeProp = new Symbologies.CompositeCodeProperties();
                        if (replaceDefault)
                        {
                            final boolean previousStatus = compCodeProp.isCccDecodingEnabled(context);
                            compCodeProp.setCccDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            compCodeProp.setDefaults(context);
                        }
                        break;
                    }
                    case 10:
                    {
                        returningSet.add(SymbologyType.SymbologyType_Code39);
                        final Symbologies.Code39Properties code39Prop = new Symbologies.Code39Properties();
                        if (replaceDefault)
                        {
                            code39Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            code39Prop.setDefaults(context);
                        }
                        break;
                    }
                    case 11:
                    {
                        returningSet.add(SymbologyType.SymbologyType_Interleaved2of5);
                        final Symbologies.Interleaved2of5Properties i2of5Prop = new Symbologies.Interleaved2of5Properties();
                        if (replaceDefault)
                        {
                            i2of5Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            i2of5Prop.setDefaults(context);
                        }
                        break;
                    }
                    case 12:
                    {
                        returningSet.add(SymbologyType.SymbologyType_Codabar);
                        final Symbologies.CodabarProperties codabarProp = new Symbologies.CodabarProperties();
                        if (replaceDefault)
                        {
                            codabarProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            codabarProp.setDefaults(context);
                        }
                        break;
                    }
                    case 13:
                    {
                        returningSet.add(SymbologyType.SymbologyType_Code128);
                        final Symbologies.Code128Properties code128Prop = new Symbologies.Code128Properties();
                        if (replaceDefault)
                        {
                            code128Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            code128Prop.setDefaults(context);
                        }
                        break;
                    }
                    case 14:
                    {
                        returningSet.add(SymbologyType.SymbologyType_Code93);
                        final Symbologies.Code93Properties code93Prop = new Symbologies.Code93Properties();
                        if (replaceDefault)
                        {
                            code93Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            code93Prop.setDefaults(context);
                        }
                        break;
                    }
                    case 15:
                    {
                        returningSet.add(SymbologyType.SymbologyType_UPCA);
                        final Symbologies.UPCAProperties upcaProp = new Symbologies.UPCAProperties();
                        if (replaceDefault)
                        {
                            upcaProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            upcaProp.setDefaults(context);
                        }
                        break;
                    }
                    case 16:
                    {
                        returningSet.add(SymbologyType.SymbologyType_UPCE);
                        final Symbologies.UPCEProperties upceProp = new Symbologies.UPCEProperties();
                        if (replaceDefault)
                        {
                            upceProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            upceProp.setDefaults(context);
                        }
                        break;
                    }
                    case 17:
                    {
                        returningSet.add(SymbologyType.SymbologyType_EAN13);
                        final Symbologies.EAN13Properties ean13Prop = new Symbologies.EAN13Properties();
                        if (replaceDefault)
                        {
                            ean13Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            ean13Prop.setDefaults(context);
                        }
                        break;
                    }
                    case 18:
                    {
                        returningSet.add(SymbologyType.SymbologyType_EAN8);
                        final Symbologies.EAN8Properties ean8Prop = new Symbologies.EAN8Properties();
                        if (replaceDefault)
                        {
                            ean8Prop.restoreSavedSettings(context);
                        }
                        else
                        {
                            ean8Prop.setDefaults(context);
                        }
                        break;
                    }
                    case 19:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DB14);
                        final Symbologies.GS1DataBar14Properties db14Prop = new Symbologies.GS1DataBar14Properties();
                        // Bits 19 to 23 each touch one GS1 DataBar option. With replaceDefault the
                        // saved state is re-applied. The default path turns omni/truncated on and
                        // turns stacked, limited, expanded and expanded-stacked off.
                        if (replaceDefault)
                        {
                            final boolean previousStatus = db14Prop.isOmniTruncatedDecodingEnabled(context);
                            db14Prop.setOmniTruncatedDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            db14Prop.setOmniTruncatedDecodingEnabled(context, true);
                        }
                        break;
                    }
                    case 20:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DataBarStacked);
                        final Symbologies.GS1DataBar14Properties db14Prop = new Symbologies.GS1DataBar14Properties();
                        if (replaceDefault)
                        {
                            final boolean previousStatus = db14Prop.isStackedDecodingEnabled(context);
                            db14Prop.setStackedDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            db14Prop.setStackedDecodingEnabled(context, false);
                        }
                        break;
                    }
                    case 21:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DataBarLimited);
                        final Symbologies.GS1DataBar14Properties db14Prop = new Symbologies.GS1DataBar14Properties();
                        if (replaceDefault)
                        {
                            final boolean previousStatus = db14Prop.isLimitedDecodingEnabled(context);
                            db14Prop.setLimitedDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            db14Prop.setLimitedDecodingEnabled(context, false);
                        }
                        break;
                    }
                    case 22:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DataBarExpanded);
                        final Symbologies.GS1DataBar14Properties db14Prop = new Symbologies.GS1DataBar14Properties();
                        if (replaceDefault)
                        {
                            final boolean previousStatus = db14Prop.isExpandedDecodingEnabled(context);
                            db14Prop.setExpandedDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            db14Prop.setExpandedDecodingEnabled(context, false);
                        }
                        break;
                    }
                    case 23:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DataBarExpandedStacked);
                        final Symbologies.GS1DataBar14Properties db14Prop = new Symbologies.GS1DataBar14Properties();
                        if (replaceDefault)
                        {
                            final boolean previousStatus = db14Prop.isExpandedStackDecodingEnabled(context);
                            db14Prop.setExpandedStackDecodingEnabled(context, previousStatus);
                        }
                        else
                        {
                            db14Prop.setExpandedStackDecodingEnabled(context, false);
                        }
                        break;
                    }
                    case 24:
                    {
                        returningSet.add(SymbologyType.SymbologyType_HanXin);
                        final Symbologies.HanXinCodeProperties hxProp = new Symbologies.HanXinCodeProperties();
                        if (replaceDefault)
                        {
                            hxProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            hxProp.setDefaults(context);
                        }
                        break;
                    }
                    case 25:
                    {
                        returningSet.add(SymbologyType.SymbologyType_QRMicro);
                        final Symbologies.MicroQRProperties microQRProp = new Symbologies.MicroQRProperties();
                        if (replaceDefault)
                        {
                            microQRProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            microQRProp.setDefaults(context);
                        }
                        break;
                    }
                    case 26:
                    {
                        returningSet.add(SymbologyType.SymbologyType_QRModel1);
                        final Symbologies.QRProperties qrProp = new Symbologies.QRProperties();
                        if (replaceDefault)
                        {
                            qrProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            // The default path for bit 26 only enables Model 1, without calling
                            // setDefaults, while the saved path restores all QR settings.
                            qrProp.setModel1DecodingEnabled(context, true);
                        }
                        break;
                    }
                    case 27:
                    {
                        returningSet.add(SymbologyType.SymbologyType_GridMatrix);
                        final Symbologies.GridMatrixProperties gridMatrixProp = new Symbologies.GridMatrixProperties();
                        if (replaceDefault)
                        {
                            gridMatrixProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            gridMatrixProp.setDefaults(context);
                        }
                        break;
                    }
                    case 28:
                    {
                        returningSet.add(SymbologyType.SymbologyType_DC);
                        final Symbologies.DotCodeProperties DCProp = new Symbologies.DotCodeProperties();
                        if (replaceDefault)
                        {
                            DCProp.restoreSavedSettings(context);
                        }
                        else
                        {
                            DCProp.setDefaults(context);
                        }
                        break;
                    }
                }
            }
        }
        return returningSet;
    }

    /**
     * Decodes with the "ASCII" charset. If that name were unsupported, the platform default
     * charset is used instead, so the checked exception never reaches callers.
     */
    public static String makeAsciiString(byte[] data)
    {
        String str;
        try
        {
            str = new String(data, "ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            str = new String(data);
        }
        return str;
    }

    /**
     * A charset name that is not supported falls back to the platform default decoding instead of
     * failing.
     */
    public static String makeStringUsingCharset(byte[] data, String charset)
    {
        String str;
        try
        {
            str = new String(data, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            str = new String(data);
        }
        return str;
    }

    /**
     * The byteBuffer argument is only a fallback. On success it is replaced by a new direct buffer
     * sized to the file. On an IOException raised before that allocation, such as a missing file,
     * the argument comes back unchanged.
     */
    public static ByteBuffer readRawByteBufferFile(String filename, ByteBuffer byteBuffer)
    {
        Debug.debug(logTag, "readRawByteBufferFile(" + filename + ")");

        try
        {
            FileInputStream fileIS = new FileInputStream(filename);
            FileChannel readChannel = fileIS.getChannel();
            byteBuffer = ByteBuffer.allocateDirect((int) readChannel.size());
            readChannel.read(byteBuffer);
            // Rewinds so that the returned buffer is positioned at 0, ready for the caller to
            // read.
            byteBuffer.rewind();
            Debug.debug(logTag, "readRawByteBufferFile(" + filename + ") completed.");
        }
        catch (IOException e)
        {
            // Failures are only logged; callers get back either their own buffer or the new one.
            Log.e(logTag, "Could not read raw bytes: ", e);
        }
        return byteBuffer;
    }

    /**
     * Relies on the native NV21ToRGB32 for the color conversion, unlike fastGetBitmap, which
     * converts with a Java loop and a color-matrix draw.
     */
    public static Bitmap reallyFastGetBitmap(byte[] nv21, int width, int height)
    {
        int[] argb8888 = new int[width * height];
        // argb8888 holds exactly width*height ints; the nv21 array is passed unchanged to native
        // code.
        Utilities.NV21ToRGB32(nv21, argb8888, width, height);
        Bitmap bitmap = Bitmap.createBitmap(argb8888, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Maps the four fixed resolutions to width x height sizes. Any other enum value logs an error
     * and yields 0x0, and a null resolution throws NullPointerException at the switch.
     */
    public static Size resolutionToSize(Resolution resolution)
    {
        Size size;
        switch (resolution)
        {
            case Resolution_640x480:
                size = new Size(640, 480);
                break;
            case Resolution_1280x720:
                size = new Size(1280, 720);
                break;
            case Resolution_1920x1080:
                size = new Size(1920, 1080);
                break;
            case Resolution_3840x2160:
                size = new Size(3840, 2160);
                break;
            default:
                Log.e(logTag, "Unknown value for resolution: " + resolution);
                size = new Size(0, 0);
        }
        return size;
    }

    /**
     * Rotation happens only on a portrait screen; in landscape or square the same bitmap object is
     * returned.
     */
    public static Bitmap rotateBitmapToMatchCamera(Bitmap bitmap, final Context context)
    {
        if (Utilities.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
        {
            long startTime = System.currentTimeMillis();
            Matrix matrix = new Matrix();
            // Rotates 90 degrees clockwise, so a 1920x1080 frame becomes 1080x1920. The final true
            // turns on filtering while sampling.
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            final long endTime = System.currentTimeMillis();
            Debug.verbose(logTag, "Rotate time " + (endTime - startTime) + " ms");
        }
        return bitmap;
    }

    /**
     * Rotates regardless of screen orientation, unlike the other rotate helpers. It copies only
     * the first width*height bytes, the luma plane of an NV21 frame, so the result is a rotated
     * grayscale image of height x width pixels.
     */
    public static byte[] rotateBytesToMatchCamera(byte[] nv21, int width, int height, final Context context)
    {
        long startTime = System.currentTimeMillis();
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < width; y++)
        {
            for (int x = 0; x < height; x++)
            {
                // The source pixel at row x, column y lands at row y, column height - 1 - x of an
                // image that is height pixels wide, which is a 90-degree clockwise turn. For width
                // 3 and height 2, source (row 1, col 0) goes to index 0 and source (row 0, col 0)
                // goes to index 1.
                rotated[height - x - 1 + y * height] = nv21[x * width + y];
            }
        }
        final long endTime = System.currentTimeMillis();
        Debug.verbose(logTag, "Rotate time " + (endTime - startTime) + " ms");
        return rotated;
    }

    /**
     * Uses the same index mapping as rotateBytesToMatchCamera on whole int pixels, but only in
     * portrait; otherwise the input array itself is returned. After a rotation the image is height
     * pixels wide, so the caller has to swap width and height.
     */
    public static int[] rotateRgbToMatchCamera(int[] rgba, int width, int height, final Context context)
    {
        if (Utilities.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
        {
            long startTime = System.currentTimeMillis();
            int[] rotated = new int[width * height];
            for (int y = 0; y < width; y++)
            {
                for (int x = 0; x < height; x++)
                {
                    rotated[height - x - 1 + y * height] = rgba[x * width + y];
                }
            }
            final long endTime = System.currentTimeMillis();
            Debug.verbose(logTag, "Rotate time " + (endTime - startTime) + " ms");
            return rotated;
        }
        else
        {
            return rgba;
        }
    }

    /**
     * Writes the bitmap as name.jpg at quality 80 into the Pictures subfolder used by
     * saveBitmapToStorage, followed by a media scan.
     */
    public static void saveJpeg(
        Context context,
        String name,
        Bitmap bitmap)
    {
        saveBitmapToStorage(context, name, bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * PNG counterpart that writes name.png; the quality value has no effect for PNG.
     */
    public static void savePng(
        Context context,
        String name,
        Bitmap bitmap)
    {
        saveBitmapToStorage(context, name, bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * Writes the buffer's bytes, from position 0 to its limit, into the same Pictures subfolder
     * under filename. Unlike the bitmap savers, it requests no media scan.
     */
    public static void saveRawByteBuffer(String filename, ByteBuffer byteBuffer)
    {
        Debug.debug(logTag, "saveRawByteBuffer(" + filename + ")");
        // Rewinding first writes from the start wherever the caller left the position; the rewind
        // after the write leaves the buffer ready to be read again.
        byteBuffer.rewind();
        File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File dir = new File(path, "CortexDecoder");

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        File imageFile = new File(dir, filename);

        try
        {
            FileOutputStream fileOS = new FileOutputStream(imageFile);
            FileChannel writeChannel = fileOS.getChannel();
            // Overwrites any existing file of that name, because FileOutputStream truncates by
            // default.
            writeChannel.write(byteBuffer);
            writeChannel.close();

            byteBuffer.rewind();

            Debug.debug(logTag, "saveRawByteBuffer(" + filename + ") completed.");
        }
        catch (IOException e)
        {
            Log.e(logTag, "Could not write raw bytes: ", e);
        }
    }

    /**
     * Returns a display name for each SymbologyType. A type with no case logs an error and returns
     * "ERROR", and a null type throws NullPointerException at the switch.
     */
    public static String stringFromSymbologyType(SymbologyType type)
    {
        String res;
        switch (type)
        {
            case SymbologyType_Undefined:
                res = "Undefined";
                break;
            case SymbologyType_GC:
                res = "Go Code";
                break;
            case SymbologyType_DataMatrix:
                res = "Data Matrix";
                break;
            case SymbologyType_QR:
                res = "QR Code";
                break;
            case SymbologyType_Aztec:
                res = "Aztec";
                break;
            case SymbologyType_MC:
                res = "MaxiCode";
                break;
            case SymbologyType_PDF417:
                res = "PDF417";
                break;
            case SymbologyType_MPDF:
                res = "MicroPDF417";
                break;
            case SymbologyType_Code39:
                res = "Code 39";
                break;
            case SymbologyType_Interleaved2of5:
                res = "Interleaved 2 of 5";
                break;
            case SymbologyType_Codabar:
                res = "Codabar";
                break;
            case SymbologyType_Code128:
                res = "Code 128";
                break;
            case SymbologyType_Code93:
                res = "Code 93";
                break;
            case SymbologyType_UPCA:
                res = "UPC-A";
                break;
            case SymbologyType_UPCE:
                res = "UPC-E";
                break;
            case SymbologyType_EAN13:
                res = "EAN-13";
                break;
            case SymbologyType_EAN8:
                res = "EAN-8";
                break;
            case SymbologyType_DB14:
                res = "GS1 DataBar Omni/Truncated";
                break;
            case SymbologyType_DataBarStacked:
                res = "GS1 DataBar Stacked/Stacked Omni";
                break;
            case SymbologyType_DataBarLimited:
                res = "GS1 DataBar Limited";
                break;
            case SymbologyType_DataBarExpanded:
                res = "GS1 DataBar Expanded";
                break;
            case SymbologyType_DataBarExpandedStacked:
                res = "GS1 DataBar Expanded Stacked";
                break;
            case SymbologyType_CCA:
                res = "CCA";
                break;
            case SymbologyType_CCB:
                res = "CCB";
                break;
            case SymbologyType_CCC:
                res = "CCC";
                break;
            case SymbologyType_HanXin:
                res = "Han Xin";
                break;
            case SymbologyType_QRMicro:
                res = "Micro QR Code";
                break;
            case SymbologyType_QRModel1:
                res = "Model 1 QR Code";
                break;
            case SymbologyType_CustomNC:
                res = "Custom NC";
                break;
            case SymbologyType_Custom02:
                res = "Custom 02";
                break;
            case SymbologyType_Extended:
                res = "Extended";
                break;
            case SymbologyType_Code11:
                res = "Code 11";
                break;
            case SymbologyType_Code32:
                res = "Code 32";
                break;
            case SymbologyType_Plessy:
                res = "Plessey";
                break;
            case SymbologyType_MSIPlessy:
                res = "MSI Plessey";
                break;
            case SymbologyType_Telepen:
                res = "Telepen";
                break;
            case SymbologyType_Trioptic:
                res = "Trioptic";
                break;
            case SymbologyType_Pharmacode:
                res = "Pharmacode";
                break;
            case SymbologyType_Matrix2of5:
                res = "Matrix 2 of 5";
                break;
            case SymbologyType_Straight2of5:
                res = "Straight 2 of 5";
                break;
            case SymbologyType_Code49:
                res = "Code 49";
                break;
            case SymbologyType_Codr16k:
                res = "Codr 16k";
                break;
            case SymbologyType_CodablockF:
                res = "Codablock F";
                break;
            case SymbologyType_USPSPostnet:
                res = "USPS Postnet";
                break;
            case SymbologyType_USPSPlanet:
                res = "USPS Planet";
                break;
            case SymbologyType_USPSIntelligentMail:
                res = "USPS Intelligent Mail";
                break;
            case SymbologyType_AustraliaPost:
                res = "Australia Post";
                break;
            case SymbologyType_DutchPost:
                res = "Dutch Post";
                break;
            case SymbologyType_JapanMail:
                res = "Japan Mail";
                break;
            case SymbologyType_RoyalMail:
                res = "Royal Mail";
                break;
            case SymbologyType_UPU:
                res = "UPU";
                break;
            case SymbologyType_KoreaPost:
                res = "Korea Post";
                break;
            case SymbologyType_HongKong2of5:
                res = "Hong Kong 2 of 5";
                break;
            case SymbologyType_NEC2of5:
                res = "NEC 2 of 5";
                break;
            case SymbologyType_IATA2of5:
                res = "IATA 2 of 5";
                break;
            case SymbologyType_CanadaPost:
                res = "Canada Post";
                break;
            case SymbologyType_Pro1:
                res = "Pro1";
                break;
            case SymbologyType_BC412:
                res = "BC412";
                break;
            case SymbologyType_GridMatrix:
                res = "Grid Matrix";
                break;
            case SymbologyType_DataBarStacked_CCA:
                res = "DataBar Stacked CCA";
                break;
            case SymbologyType_DataBarStacked_CCB:
                res = "DataBar Stacked CCB";
                break;
            case SymbologyType_DataBarStacked_CCC:
                res = "DataBar Stacked CCC";
                break;
            case SymbologyType_DataBarLimited_CCA:
                res = "DataBar Limited CCA";
                break;
            case SymbologyType_DataBarLimited_CCB:
                res = "DataBar Limited CCB";
                break;
            case SymbologyType_DataBarLimited_CCC:
                res = "DataBar Limited CCC";
                break;
            case SymbologyType_DataBarExpanded_CCA:
                res = "DataBar Expanded CCA";
                break;
            case SymbologyType_DataBarExpanded_CCB:
                res = "DataBar Expanded CCB";
                break;
            case SymbologyType_DataBarExpanded_CCC:
                res = "DataBar Expanded CCC";
                break;
            case SymbologyType_DataBarExpandedStacked_CCA:
                res = "DataBar Expanded Stacked CCA";
                break;
            case SymbologyType_DataBarExpandedStacked_CCB:
                res = "DataBar Expanded Stacked CCB";
                break;
            case SymbologyType_DataBarExpandedStacked_CCC:
                res = "DataBar Expanded Stacked CCC";
                break;
            case SymbologyType_Code128_CCA:
                res = "Code 128 CCA";
                break;
            case SymbologyType_Code128_CCB:
                res = "Code 128 CCB";
                break;
            case SymbologyType_Code128_CCC:
                res = "Code 128 CCC";
                break;
            case SymbologyType_DB14_CCA:
                res = "GS1 DataBar 14 CCA";
                break;
            case SymbologyType_DB14_CCB:
                res = "GS1 DataBar 14 CCB";
                break;
            case SymbologyType_DB14_CCC:
                res = "GS1 DataBar 14 CCC";
                break;
            case SymbologyType_UPCA_CCA:
                res = "UPC-A CCA";
                break;
            case SymbologyType_UPCA_CCB:
                res = "UPC-A CCB";
                break;
            case SymbologyType_UPCA_CCC:
                res = "UPC-A CCC";
                break;
            case SymbologyType_UPCE_CCA:
                res = "UPC-E CCA";
                break;
            case SymbologyType_UPCE_CCB:
                res = "UPC-E CCB";
                break;
            case SymbologyType_UPCE_CCC:
                res = "UPC-E CCC";
                break;
            case SymbologyType_EAN13_CCA:
                res = "EAN-13 CCA";
                break;
            case SymbologyType_EAN13_CCB:
                res = "EAN-13 CCB";
                break;
            case SymbologyType_EAN13_CCC:
                res = "EAN-13 CCC";
                break;
            case SymbologyType_EAN8_CCA:
                res = "EAN-8 CCA";
                break;
            case SymbologyType_EAN8_CCB:
                res = "EAN-8 CCB";
                break;
            case SymbologyType_EAN8_CCC:
                res = "EAN-8 CCC";
                break;
            case SymbologyType_DC:
                res = "DotCode";
                break;
            default:
                Log.e(logTag, "Unknown symbology type " + type);
                res = "ERROR";
        }
        return res;
    }

    // Types without a library handle map to 0; Undefined, Extended and IATA 2 of 5 map to 1
    public static int symbologyHandle(SymbologyType type)
    {
        // The non-zero handles equal the enable indices in applyIntSetting: 110 for Code 128 and
        // 101 for Data Matrix in both. Go Code has index 100 there, but it has no case here and
        // gets 0.
        int res;
        switch (type)
        {
            case SymbologyType_Undefined:
            case SymbologyType_Extended:
            case SymbologyType_IATA2of5: res = 1; break;
            case SymbologyType_DataMatrix: res = 101; break;
            case SymbologyType_QR: res = 102; break;
            case SymbologyType_Aztec: res = 103; break;
            case SymbologyType_MC: res = 104; break;
            case SymbologyType_PDF417: res = 105; break;
            case SymbologyType_MPDF: res = 106; break;
            case SymbologyType_Code39: res = 111; break;
            case SymbologyType_Interleaved2of5: res = 113; break;
            case SymbologyType_Codabar: res = 114; break;
            case SymbologyType_Code128: res = 110; break;
            case SymbologyType_Code93: res = 112; break;
            case SymbologyType_UPCA: res = 115; break;
            case SymbologyType_UPCE: res = 116; break;
            case SymbologyType_EAN13: res = 117; break;
            case SymbologyType_EAN8: res = 118; break;
            case SymbologyType_HanXin: res = 127; break;
            case SymbologyType_QRMicro: res = 128; break;
            case SymbologyType_Code11: res = 140; break;
            case SymbologyType_Code32: res = 141; break;
            case SymbologyType_Plessy: res = 142; break;
            case SymbologyType_MSIPlessy: res = 143; break;
            case SymbologyType_Telepen: res = 144; break;
            case SymbologyType_Trioptic: res = 145; break;
            case SymbologyType_Matrix2of5: res = 147; break;
            case SymbologyType_Straight2of5: res = 148; break;
            case SymbologyType_Code49: res = 149; break;
            case SymbologyType_USPSPostnet: res = 153; break;
            case SymbologyType_USPSPlanet: res = 154; break;
            case SymbologyType_USPSIntelligentMail: res = 155; break;
            case SymbologyType_AustraliaPost: res = 157; break;
            case SymbologyType_DutchPost: res = 158; break;
            case SymbologyType_JapanMail: res = 159; break;
            case SymbologyType_RoyalMail: res = 160; break;
            case SymbologyType_UPU: res = 156; break;
            case SymbologyType_KoreaPost: res = 161; break;
            case SymbologyType_HongKong2of5: res = 152; break;
            case SymbologyType_NEC2of5: res = 162; break;
            case SymbologyType_CanadaPost: res = 164; break;
            case SymbologyType_GridMatrix: res = 130; break;

            default:
                res = 0;
        }
        return res;
    }

    /**
     * Converts a decoder result code into a SymbologyType. Plain types are single bits, and
     * composite variants add the CCA, CCB or CCC bit (128, 256 or 512) to the base bit: 8192 + 128
     * = 8320 is Code 128 CCA. Only these exact values match; any other value or combination yields
     * Undefined.
     */
    public static SymbologyType typeFromLibDef(int langDef)
    {
        SymbologyType res;
        switch (langDef)
        {
            case 1: res = SymbologyType.SymbologyType_GC; break;
            case 2: res = SymbologyType.SymbologyType_DataMatrix; break;
            case 4: res = SymbologyType.SymbologyType_QR; break;
            case 8: res = SymbologyType.SymbologyType_Aztec; break;
            case 16: res = SymbologyType.SymbologyType_MC; break;
            case 32: res = SymbologyType.SymbologyType_PDF417; break;
            case 64: res = SymbologyType.SymbologyType_MPDF; break;
            case 128: res = SymbologyType.SymbologyType_CCA; break;
            case 256: res = SymbologyType.SymbologyType_CCB; break;
            case 512: res = SymbologyType.SymbologyType_CCC; break;
            case 1024: res = SymbologyType.SymbologyType_Code39; break;
            case 2048: res = SymbologyType.SymbologyType_Interleaved2of5; break;
            case 4096: res = SymbologyType.SymbologyType_Codabar; break;
            case 8192: res = SymbologyType.SymbologyType_Code128; break;
            case 8320: res = SymbologyType.SymbologyType_Code128_CCA; break;
            case 8448: res = SymbologyType.SymbologyType_Code128_CCB; break;
            case 8704: res = SymbologyType.SymbologyType_Code128_CCC; break;
            case 16384: res = SymbologyType.SymbologyType_Code93; break;
            case 32768: res = SymbologyType.SymbologyType_UPCA; break;
            case 32896: res = SymbologyType.SymbologyType_UPCA_CCA; break;
            case 33024: res = SymbologyType.SymbologyType_UPCA_CCB; break;
            case 33280: res = SymbologyType.SymbologyType_UPCA_CCC; break;
            case 65536: res = SymbologyType.SymbologyType_UPCE; break;
            case 65664: res = SymbologyType.SymbologyType_UPCE_CCA; break;
            case 65792: res = SymbologyType.SymbologyType_UPCE_CCB; break;
            case 66048: res = SymbologyType.SymbologyType_UPCE_CCC; break;
            case 131072: res = SymbologyType.SymbologyType_EAN13; break;
            case 131200: res = SymbologyType.SymbologyType_EAN13_CCA; break;
            case 131328: res = SymbologyType.SymbologyType_EAN13_CCB; break;
            case 131584: res = SymbologyType.SymbologyType_EAN13_CCC; break;
            case 262144: res = SymbologyType.SymbologyType_EAN8; break;
            case 262272: res = SymbologyType.SymbologyType_EAN8_CCA; break;
            case 262400: res = SymbologyType.SymbologyType_EAN8_CCB; break;
            case 262656: res = SymbologyType.SymbologyType_EAN8_CCC; break;
            case 524288: res = SymbologyType.SymbologyType_DB14; break;
            case 524416: res = SymbologyType.SymbologyType_DB14_CCA; break;
            case 524544: res = SymbologyType.SymbologyType_DB14_CCB; break;
            case 524800: res = SymbologyType.SymbologyType_DB14_CCC; break;
            case 1048576: res = SymbologyType.SymbologyType_DataBarStacked; break;
            case 1048704: res = SymbologyType.SymbologyType_DataBarStacked_CCA; break;
            case 1048832: res = SymbologyType.SymbologyType_DataBarStacked_CCB; break;
            case 1049088: res = SymbologyType.SymbologyType_DataBarStacked_CCC; break;
            case 2097152: res = SymbologyType.SymbologyType_DataBarLimited; break;
            case 2097280: res = SymbologyType.SymbologyType_DataBarLimited_CCA; break;
            case 2097408: res = SymbologyType.SymbologyType_DataBarLimited_CCB; break;
            case 2097664: res = SymbologyType.SymbologyType_DataBarLimited_CCC; break;
            case 4194304: res = SymbologyType.SymbologyType_DataBarExpanded; break;
            case 4194432: res = SymbologyType.SymbologyType_DataBarExpanded_CCA; break;
            case 4194560: res = SymbologyType.SymbologyType_DataBarExpanded_CCB; break;
            case 4194816: res = SymbologyType.SymbologyType_DataBarExpanded_CCC; break;
            case 8388608: res = SymbologyType.SymbologyType_DataBarExpandedStacked; break;
            case 8388736: res = SymbologyType.SymbologyType_DataBarExpandedStacked_CCA; break;
            case 8388864: res = SymbologyType.SymbologyType_DataBarExpandedStacked_CCB; break;
            case 8389120: res = SymbologyType.SymbologyType_DataBarExpandedStacked_CCC; break;
            case 16777216: res = SymbologyType.SymbologyType_HanXin; break;
            case 33554432: res = SymbologyType.SymbologyType_QRMicro; break;
            case 67108864: res = SymbologyType.SymbologyType_QRModel1; break;
            case 134217728: res = SymbologyType.SymbologyType_GridMatrix; break;
            case 268435456: res = SymbologyType.SymbologyType_DC; break;
            case 536870912: res = SymbologyType.SymbologyType_Custom02; break;
            case 1073741824: res = SymbologyType.SymbologyType_CustomNC; break;

            default: res = SymbologyType.SymbologyType_Undefined; break;
        }
        return res;
    }

    /**
     * Extended-range counterpart of typeFromLibDef; any value not listed, including a combination
     * of bits, yields Undefined.
     */
    public static SymbologyType typeFromLibDefExtended(int langDef)
    {
        SymbologyType res;
        switch (langDef)
        {
            // -2147483648 is Integer.MIN_VALUE, the sign bit 1 << 31.
            case -2147483648: res = SymbologyType.SymbologyType_Pro1; break;
            // Zero, with no bit set, maps to Extended rather than Undefined. The other codes use
            // the same bit positions as getLicensedExtendedSym: 1024, which is 1 << 10, is Codr
            // 16k in both.
            case 0: res = SymbologyType.SymbologyType_Extended; break;
            case 1: res = SymbologyType.SymbologyType_Code11; break;
            case 2: res = SymbologyType.SymbologyType_Code32; break;
            case 4: res = SymbologyType.SymbologyType_Plessy; break;
            case 8: res = SymbologyType.SymbologyType_MSIPlessy; break;
            case 16: res = SymbologyType.SymbologyType_Telepen; break;
            case 32: res = SymbologyType.SymbologyType_Trioptic; break;
            case 64: res = SymbologyType.SymbologyType_Pharmacode; break;
            case 128: res = SymbologyType.SymbologyType_Matrix2of5; break;
            case 256: res = SymbologyType.SymbologyType_Straight2of5; break;
            case 512: res = SymbologyType.SymbologyType_Code49; break;
            case 1024: res = SymbologyType.SymbologyType_Codr16k; break;
            case 2048: res = SymbologyType.SymbologyType_CodablockF; break;
            case 4096: res = SymbologyType.SymbologyType_USPSPostnet; break;
            case 8192: res = SymbologyType.SymbologyType_USPSPlanet; break;
            case 16384: res = SymbologyType.SymbologyType_USPSIntelligentMail; break;
            case 32768: res = SymbologyType.SymbologyType_AustraliaPost; break;
            case 65536: res = SymbologyType.SymbologyType_DutchPost; break;
            case 131072: res = SymbologyType.SymbologyType_JapanMail; break;
            case 262144: res = SymbologyType.SymbologyType_RoyalMail; break;
            case 524288: res = SymbologyType.SymbologyType_UPU; break;
            case 1048576: res = SymbologyType.SymbologyType_KoreaPost; break;
            case 2097152: res = SymbologyType.SymbologyType_HongKong2of5; break;
            case 4194304: res = SymbologyType.SymbologyType_NEC2of5; break;
            case 8388608: res = SymbologyType.SymbologyType_IATA2of5; break;
            case 16777216: res = SymbologyType.SymbologyType_CanadaPost; break;
            case 33554432: res = SymbologyType.SymbologyType_BC412; break;

            default: res = SymbologyType.SymbologyType_Undefined; break;
        }
        return res;
    }

}
