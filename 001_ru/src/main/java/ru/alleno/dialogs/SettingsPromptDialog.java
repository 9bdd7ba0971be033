package ru.alleno.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;

/**
 * Общая основа диалогов стартовых проверок: заголовок, пояснение и кнопка, которая выполняет
 * действие (обычно открывает нужный экран настроек). Без действия - только кнопка OK.
 */
abstract class SettingsPromptDialog
{
	private final AlertDialog _dialog;

	SettingsPromptDialog(Context context, int titleId, int messageId, final Runnable action)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(DictHelper.GetStringByResId(context, titleId));
		builder.setMessage(DictHelper.GetStringByResId(context, messageId));
		if (action == null)
		{
			builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.ok), null);
		}
		else
		{
			builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.gotoSettings), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					action.run();
				}
			});
			builder.setNegativeButton(DictHelper.GetStringByResId(context, R.string.cancel), null);
		}
		_dialog = builder.create();
	}

	SettingsPromptDialog(Context context, String title, String message, final Runnable action)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				action.run();
			}
		});
		builder.setNegativeButton(DictHelper.GetStringByResId(context, R.string.cancel), null);
		_dialog = builder.create();
	}

	public void show()
	{
		_dialog.show();
	}
}
