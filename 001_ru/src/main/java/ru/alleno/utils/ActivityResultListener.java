package ru.alleno.utils;

import android.content.Intent;

/**
 * Получатель результата activity, запущенной через AgentP2 (startActivityForResult).
 */
public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
