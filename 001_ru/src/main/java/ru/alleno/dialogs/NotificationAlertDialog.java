/*
 * Builds a full-screen checklist of setup problems found on the device and decides whether AgentP2
 * may launch. The constructor fills _notificationList through initParams and copies the entries
 * whose getContained() is true into _ContainsNotificationList. It then binds that subset to the
 * ListView. If the subset is empty, AgentP2 launches at once and nothing is shown. The static
 * _started and _this tie instances together: _started blocks rebuilding until a dismissal, and
 * resetListView acts on the last constructed instance. Dismissal launches AgentP2 when _isOk is
 * true and otherwise calls finishAffinity on it.
 */
package ru.alleno.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.AndroidGo.AndroidGo;
import ru.alleno.agentp2.R;
import ru.alleno.utils.DevInfo;
import ru.alleno.utils.GetIDCallback;
import ru.alleno.utils.Notification;
import ru.alleno.utils.NotificationAdapter;

public class NotificationAlertDialog
{
	private Dialog _dialog;

	/**
	 * Set by a construction that finds entries to show, and cleared on dismissal. While it is set,
	 * initParams adds nothing, so a new instance sees an empty list and takes the launch path.
	 */
	private static boolean _started = false;
	/**
	 * The last constructed instance. resetListView dereferences it, so that method must only run
	 * after a constructor has.
	 */
	private static NotificationAlertDialog _this = null;
	public static boolean _isMDMInstalled = false;
	public static boolean _isMDMAvailable = false;
	/**
	 * Every constructor sets this, and nothing in this class clears it.
	 */
	public static boolean _isInitialized = false;

	/**
	 * Set only when the filtered list is non-empty; show() does nothing otherwise.
	 */
	private boolean _needToShow = false;
	/**
	 * Read by the dismiss listener: true launches AgentP2, false finishes the task through
	 * finishAffinity.
	 */
	private boolean _isOk = false;

	private ListView _lvMain = null;
	private Button _buttonOk;
	private List<Notification> _notificationList = new ArrayList<>();
	private List<Notification> _ContainsNotificationList = new ArrayList<>();

	public NotificationAlertDialog(final Context context, final AgentP2 AP2)
	{
		_dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
		{
			@Override
			public boolean onSearchRequested()
			{
				return false;
			}

			@Override
			public void onBackPressed()
			{
				// Back press counts as declining, so the dismiss listener ends the task instead of
				// launching.
				NotificationAlertDialog.this._isOk = false;
				NotificationAlertDialog.this._dialog.dismiss();
			}
		};

		_isInitialized = true;
		_this = this;
		_dialog.setContentView(R.layout.notification_dialog);
		final TextView NAD_title = (TextView) _dialog.findViewById(R.id.NAD_title);
		TextView NAD_VersionPlatformTextView = (TextView) _dialog.findViewById(R.id.NAD_VersionPlatformTextView);

		_buttonOk = (Button) _dialog.findViewById(R.id.ndbl_ButtonOk);

		NAD_VersionPlatformTextView.setText(DictHelper.GetStringByResId(context, R.string.platform_name));
		NAD_title.setText(DictHelper.GetStringByResId(context, R.string.notification_alert_dialog_title));
		_buttonOk.setText(DictHelper.GetStringByResId(context, R.string.resume));
		_lvMain = (ListView) _dialog.findViewById(R.id.notification_dialog_lv);
		_lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
			{
				// The position indexes _ContainsNotificationList directly because setListView
				// hands that same list to the adapter.
				Notification notification = _ContainsNotificationList.get(position);

				_ContainsNotificationList.get(position).onClck(v, notification);
			}
		});

		initParams(context, AP2);
		getContainObjects();


		if (_ContainsNotificationList.size() > 0)
		{
			_needToShow = true;

			if (!_started)
			{
				setListView(context);

				_started = true;
			}

			resetButtonText(context);


			_buttonOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If any important entry is still outstanding, the button leads to an exit
					// that needs confirmation. Otherwise it resumes by dismissing with _isOk true.
					if (isImportantObjectsContains())
					{
						_isOk = false;
						showDialog(context, AP2);
					}
					else
					{
						_isOk = true;
						_dialog.dismiss();
					}
				}
			});

			Button _buttonInfo = (Button) _dialog.findViewById(R.id.ndbl_ButtonInfo);
			_buttonInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showInfoDialog(context, AP2);
				}
			});
		}
		else
		{
			// The dismiss listener is attached only after this branch, so the launch is done
			// explicitly here. Clearing _started lets the next construction run initParams again.
			_isOk = true;
			_started = false;
			_dialog.dismiss();
			AgentP2.Launch(AP2);
		}

		// Both outcomes clear _started, so the next construction rebuilds the checklist from
		// scratch.
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (_isOk)
				{
					_started = false;
					AgentP2.Launch(AP2);
				}
				else
				{
					_started = false;
					AP2.finishAffinity();
				}
			}
		});
	}

	private void showDialog(Context context, final AgentP2 AP2)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(DictHelper.GetStringByResId(context, R.string.notification_alert_dialog_notification_title));
		builder.setMessage(DictHelper.GetStringByResId(context, R.string.notification_alert_dialog_notification_message));
		builder.setCancelable(false);

		// The positive button has the R.string.no text and only closes this confirmation. The
		// negative button has the R.string.yes text and dismisses the main dialog while _isOk is
		// false, which ends the task.
		builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		builder.setNegativeButton(DictHelper.GetStringByResId(context, R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				_dialog.dismiss();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		});

		AlertDialog _dialog_Notification = builder.create();
		_dialog_Notification.show();
	}

	private void showInfoDialog(Context context, final AgentP2 AP2)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(DictHelper.GetStringByResId(context, R.string.information));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.notification_info_dialog, null);

		TextView _NAD_info_dialog_textView = (TextView) v.findViewById(R.id.NAD_info_dialog_textView1);
		TextView _NAD_info_dialog_textView2 = (TextView) v.findViewById(R.id.NAD_info_dialog_textView2);
		_NAD_info_dialog_textView.setText(DictHelper.GetStringByResId(context, R.string.notification_alert_dialog_message));
		_NAD_info_dialog_textView2.setText(DictHelper.GetStringByResId(context, R.string.notification_alert_dialog_message_2));

		builder.setView(v);

		builder.setCancelable(false);

		builder.setPositiveButton(DictHelper.GetStringByResId(context, R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		});

		AlertDialog _dialog_Notification = builder.create();
		_dialog_Notification.show();
	}

	private void initParams(Context context, AgentP2 AP2)
	{
		// Runs only on a construction that starts a new cycle. Each add method appends one entry,
		// except the overlay method, which may add none.
		if (!_started)
		{
			addApGrantedPermissionRequest(context);

			// The >= 23 and > 22 tests mark the same threshold. For example, on API 22 the
			// overlay, battery and MDM dangerous-permission entries are all skipped.
			if (Build.VERSION.SDK_INT >= 23)
			{
				addOverlayPermissionRequest(context, AP2);

				addBatteryOptimizationsRequest(context);
			}

			addMDMIsNotInstalledRequest(context);
			addMDMisUnavailableMessage(context);

			if (Build.VERSION.SDK_INT > 22)
				addMDMDangerousPermissionRequest(context);

			addDoNotKeepActivitiesRequest(context);
			addNotificationsAreDisabledRequest(context);
		}
	}

	private void addApGrantedPermissionRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_NotGrantedPermission));

		// Like every worker below, this opens its dialog only while the entry is still
		// outstanding. Clicking a resolved, grayed entry does nothing.
		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					Agentp2PermissionsDialog dialog = new Agentp2PermissionsDialog(v.getContext());
					dialog.show();
				}
			}
		}, context, 7));
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void addOverlayPermissionRequest(Context context, final AgentP2 AP2)
	{
		// The server model check runs before isModel() is read. The entry is added only when the
		// device is not a listed model and drawing overlays is not yet allowed.
		AndroidGo.instance.checkModelsListOnServer();
		if (!AndroidGo.instance.isModel() && !Settings.canDrawOverlays(context))
		{
			Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_HaventOverlayPermission));

			_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
			{
				@Override
				public void worker(View v, Notification notification)
				{
					// isModel() is read again at click time. If it has become true, the list is
					// rechecked instead of opening the overlay dialog.
					if (AndroidGo.instance.isModel())
					{
						recheckItems(context);
					}
					else if (notification.getContains())
					{
						Agentp2OverlayPermissionDialog dialog = new Agentp2OverlayPermissionDialog(v.getContext(), AP2);
						dialog.show();
					}
				}
			}, context, 11));
		}
	}

	private void addBatteryOptimizationsRequest(Context context)
	{
		// Exactly one of the two battery entries is added, chosen by this device check.
		if (DevInfo.isXiaomiWithMIUI12OnAndroid11OrMore())
		{
			addMIUI12BatteryOptimizationsRequest(context);
		}
		else
		{
			addCommonBatteryOptimizationsRequest(context);
		}
	}

	private void addCommonBatteryOptimizationsRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_BatteryOptimizations));

		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					Agentp2BatteryOptimizationsDialog dialog = new Agentp2BatteryOptimizationsDialog(v.getContext());
					dialog.show();
				}
			}
		}, context, 8));
	}

	private void addMIUI12BatteryOptimizationsRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_XiaomiSmartMode));

		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					// The package name passed on is fixed here rather than taken from the context.
					MIUIBatteryOptimizationsDialog dialog = new MIUIBatteryOptimizationsDialog(context, "ru.alleno.agentp2");
					dialog.show();
				}
			}
		}, context, 10));
	}

	private void addMDMIsNotInstalledRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_MDMisNotInstalled));

		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					InstallDialog dialog = new InstallDialog(v.getContext(), DictHelper.GetStringByResId(context, R.string.install_dialog_title), DictHelper.GetStringByResId(context, R.string.install_dialog_text));
					dialog.show();
				}
			}
		}, context, 1));
	}

	private void addMDMisUnavailableMessage(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_MDMisUnavailable));

		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					MDMErrorDialog dialog = new MDMErrorDialog(v.getContext());
					dialog.show();
				}
			}
		}, context, 2));
	}

	private void addMDMDangerousPermissionRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_MDMHaventPermissions));

		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					MDMPermissionsDialog dialog = new MDMPermissionsDialog(v.getContext());
					dialog.show();
				}
			}
		}, context, 6));
	}

	private void addDoNotKeepActivitiesRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_DoNotKeepActivitiesActivated));

		_notificationList.add(new Notification(true, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					DoNotKeepActivitiesDisablingDialog dialog = new DoNotKeepActivitiesDisablingDialog(v.getContext());
					dialog.show();
				}
			}
		}, context, 3));
	}

	private void addNotificationsAreDisabledRequest(Context context)
	{
		Spannable text = new SpannableString(DictHelper.GetStringByResId(context, R.string.NAD_NotificationsAreDisabled));

		// The only entry built with false as the first argument; every other add method passes
		// true.
		_notificationList.add(new Notification(false, text, new Notification.onClickWorker()
		{
			@Override
			public void worker(View v, Notification notification)
			{
				if (notification.getContains())
				{
					NotificationEnablingDialog dialog = new NotificationEnablingDialog(v.getContext());
					dialog.show();
				}
			}
		}, context, 4));
	}

	private void getContainObjects()
	{
		// Cleared first so that repeated calls from recheckItems rebuild the subset instead of
		// appending duplicates.
		_ContainsNotificationList.clear();
		for (Notification notification : _notificationList)
		{
			if (notification.getContained())
				_ContainsNotificationList.add(notification);
		}
	}

	/**
	 * Returns true only if a displayed entry is both important and still outstanding. Resolved
	 * entries have getContains() false and never block.
	 */
	public boolean isImportantObjectsContains()
	{
		for (Notification notification : _ContainsNotificationList)
		{
			if (notification.getImportant())
			{
				if (notification.getContains())
					return true;
			}
		}

		return false;
	}

	private void resetButtonText(Context context)
	{
		if (isImportantObjectsContains())
			_buttonOk.setText(DictHelper.GetStringByResId(context, R.string.exit));
		else
			_buttonOk.setText(DictHelper.GetStringByResId(context, R.string.resume));
	}

	private void setListView(Context context)
	{
		// Each call builds a new adapter over the same list, so the subset rebuilt by recheckItems
		// is picked up.
		final NotificationAdapter adapter = new NotificationAdapter(context, R.layout.list_item, _ContainsNotificationList);
		_lvMain.setAdapter(adapter);
	}

	public static boolean isNADStarted()
	{
		return _started;
	}

	public static boolean isNADInitialized()
	{
		return _isInitialized;
	}

	public static void resetListView(Context context, GetIDCallback callback)
	{
		// The callback decision uses entry states from before recheckItems refreshes them, so an
		// item resolved just now counts only on the next call.
		if (!_this.isImportantObjectsContains())
			callback.call();

		_this.recheckItems(context);
		_this.resetButtonText(context);
	}

	private void recheckItems(Context context)
	{
		int i = 0;
		// reCheck refreshes each entry. Outstanding entries stay listed with plain text. Entries
		// that were listed but are now resolved stay with gray text, and entries never listed stay
		// hidden. For example, an entry shown earlier and now fixed has contains false and
		// contained true, so it remains in the list, grayed.
		for (Notification notification : _notificationList)
		{
			notification.reCheck(context, notification);

			if (notification.getContains())
			{
				notification.setContained(true);
				notification.setContains(true);
				notification.setNotificationName(check(notification));
			}
			else
			{
				if (notification.getContained())
				{
					notification.setContained(true);
					notification.setNotificationName(uncheck(notification));
				}
				else
					notification.setContained(false);

				notification.setContains(false);
			}

			// Writes the same object back at its own index, so the list's order and size are
			// unchanged.
			_notificationList.set(i, notification);

			i++;
		}

		getContainObjects();
		setListView(context);
	}

	private Spannable uncheck(Notification notif)
	{
		Spannable text = notif.getNotificationName();

		ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
		// Mutates the entry's existing name in place, coloring its whole length.
		text.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return text;
	}

	private Spannable check(Notification notif)
	{
		// Rebuilding from toString() drops every span, including any gray color added earlier by
		// uncheck.
		Spannable text = new SpannableString(notif.getNotificationName().toString());

		return text;
	}

	public void show()
	{
		// Does nothing when the constructor found no outstanding entries, since AgentP2 was
		// already launched in that case.
		if (_needToShow)
			_dialog.show();
	}
}
