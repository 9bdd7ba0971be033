/*
 * Opens the system dialer with a number and lists the times of logged calls that match a number
 * and a call type.
 */
package ru.alleno.agentp2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.sql.Timestamp;
import java.util.ArrayList;

import ru.alleno.apwnd.wrappers.L9Error;
import ru.alleno.apwnd.wrappers.L9Helper;

public class Phone {

	public static void call(Context context, String phoneStr) {
		String uri = "tel:" + phoneStr;
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));

		if (SystemUtils.isIntentHasActivities(context, intent)) {
			// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the dialer.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			L9Helper.throwExeption(L9Error.ERRCOMMANDNOTSUPPORTED);
		}
	}

	public static String[] getCallHistory(Context context, String phoneStr,
			int callDirectionType) {

		ArrayList<String> al = new ArrayList<String>();
		String num, ts;
		int dirType;
		final String[] strFields = { android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.TYPE,
				android.provider.CallLog.Calls.DATE };
		// Every call-log row is read and filtered here in Java; phoneStr must be non-null and
		// equal the stored number exactly, so a differently formatted number does not match.
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				strFields, null, null, null);

		if (c != null && c.moveToFirst()) {
			do {
				num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				dirType = Integer.parseInt(c.getString(c
						.getColumnIndex(CallLog.Calls.TYPE)));

				if (phoneStr.compareTo(num) == 0
						&& callDirectionType == dirType) {
					long dateL = Long.parseLong(c.getString(c
							.getColumnIndex(CallLog.Calls.DATE)));

					Timestamp time = new Timestamp(dateL);
					// Timestamp's getters use the local time zone, count years from 1900 and
					// months from 0; fields are not zero-padded, so seven minutes prints as 7.
					ts = String.format("%d-%d-%d %d:%d:%d", time.getYear() + 1900,
							time.getMonth() + 1, time.getDate(),
							time.getHours(), time.getMinutes(),
							time.getSeconds());
					al.add(ts);
				}
			} while (c.moveToNext());

		}
		if (c != null)
			c.close();
		// The array is empty when the cursor is null or no row matches.
		String result[] = new String[al.size()];
		al.toArray(result);
		return result;
	}
}
