package ru.alleno.dialogs;

import android.content.Context;

import ru.alleno.agentp2.R;

/**
 * Сообщает, что приложение MDM установлено, но не отвечает.
 */
public class MDMErrorDialog extends SettingsPromptDialog
{
	public MDMErrorDialog(Context context)
	{
		super(context, R.string.mdm_error_dialog_title, R.string.mdm_error_dialog_message, null);
	}
}
