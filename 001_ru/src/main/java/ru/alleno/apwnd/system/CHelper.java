package ru.alleno.apwnd.system;

import android.graphics.Bitmap;

import java.util.Calendar;

/**
 * Helper class to simplify some basic operations
 *
 */
public class CHelper {
	
	/**
	 * Function to box a DateTime value, provided as a Java Calendar object,
	 * into a short[] array, to pass it through JNI-interface to a C++ part.
	 * Array size is 8. Values are following:
	 * [0] - year,
	 * [1] - month (1-12),
	 * [2] - day of week (Calendar.DAY_OF_WEEK, 1-7),
	 * [3] - day (1-31),
	 * [4] - hour (0-23),
	 * [5] - minute,
	 * [6] - second,
	 * [7] - millisecond
	 * @param value - Java Calendar object with time to box
	 * @return short[8] array with DateTime value
	 */
	public static short[] boxDateTimeValue(Calendar value) {
		// Calendar.MONTH is zero-based, so one is added: January (0) is stored as 1. Each field is
		// cast to short, which holds years and milliseconds without loss.
		short[] res = new short[] {
				(short)value.get(Calendar.YEAR),
				(short)(value.get(Calendar.MONTH) + 1),
				(short)value.get(Calendar.DAY_OF_WEEK),
				(short)value.get(Calendar.DAY_OF_MONTH),
				(short)value.get(Calendar.HOUR_OF_DAY),
				(short)value.get(Calendar.MINUTE),
				(short)value.get(Calendar.SECOND),
				(short)value.get(Calendar.MILLISECOND)
		};
		return res;
	}
	
	/**
	 * Function to unbox a DateTime value, provided as a short[] array,
	 * from a JNI-interface to Java Calendar object.
	 * Array size is 8. See boxDateTimeValue for more details on this array. 
	 * @param value - short[8] array with DateTime value
	 * @return Java Calendar object with the unboxed time
	 */
	public static Calendar unboxDateTimeValue(short[] value) {
		// Starts from the current time and zone; every field except the zone is then overwritten.
		Calendar res = Calendar.getInstance();
		// The month goes back to zero-based by subtracting one. Day of week at index 2 is ignored,
		// because Calendar derives it from the date.
		res.set(value[0], value[1] - 1, value[3], value[4], value[5], value[6]);
		res.set(Calendar.MILLISECOND, value[7]);
		return res;
	}
	
	/**
	 * Applies transparency data between bitmaps (implemented natively).
	 */
	public static native boolean ApplyTransparency(Bitmap source, Bitmap target);
	
}
