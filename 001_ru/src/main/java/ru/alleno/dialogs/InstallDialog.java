package ru.alleno.dialogs;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import ru.alleno.utils.PackageUtils;

/**
 * Предлагает установить приложение MDM из ресурсов программы.
 */
public class InstallDialog extends SettingsPromptDialog
{
	public static final int REQUEST_INSTALL = 23522;

	public InstallDialog(final Context context, String title, String text)
	{
		super(context, title, text, new Runnable()
		{
			public void run()
			{
				PackageUtils.installPackageFromRes((Activity) context, new File(context.getExternalCacheDir(), "apmdm.apk"), REQUEST_INSTALL);
			}
		});
	}
}
