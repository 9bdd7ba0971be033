package ru.alleno.corestub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the Handler the native core hands to the print calls (ApPrint.PrintInThread,
 * uploadFontInThread, printToFileHTMLTask): on the main looper, it records each result message
 * in CoreLog as "name[what]" (0 - done, 2 - I/O error, 4 - encoding error).
 */
public class CoreHandler extends Handler {

	private final String _name;

	public CoreHandler(String name) {
		super(Looper.getMainLooper());
		_name = name;
	}

	@Override
	public void handleMessage(Message msg) {
		CoreLog.record(_name, msg.what);
	}
}
