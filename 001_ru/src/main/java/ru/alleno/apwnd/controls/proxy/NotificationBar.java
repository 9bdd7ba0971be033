/*
 * Builds and posts one status-bar notification whose custom layout shows an icon bitmap, a title
 * and a text, each with its own colour and size. The constructor creates the Notification, its tap
 * intent and a per-process id, and fixes the activity context through the shared static field.
 * Nothing is posted until show(true). While the bar is shown, each setter stores its value and
 * SetViewProperties rebuilds the layout and posts it again under the same id. While it is hidden,
 * setters only store values, and the next show(true) applies them.
 */
package ru.alleno.apwnd.controls.proxy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.graphics.ManagedBitmaps;

public class NotificationBar implements IWrapped
{
	/**
	 * Shared counter that each constructor increments before reading, so the first bar gets id 2,
	 * the next 3, and so on. This keeps the ids used by notify and cancel distinct.
	 */
	private static int _globalNotifyId = 1;
	private int _notifyId = 0;

	/**
	 * Static and shared by every bar; once set, it only changes when an Activity is passed in, so a later
	 * bar built from a non-Activity context reuses the last Activity seen.
	 */
	public static Context _activityContext;
	private Context _context;
	private long _wrapperPtr = 0;

	private Bitmap _icon;
	private String _text = "";
	private String _title = "";

	private float _textSize = 12;
	private float _titleSize = 20;

	private int _textColor = Color.argb(255, 75, 75, 75);
	private int _titleColor = Color.argb(255, 255, 255, 255);

	private Boolean _isMain = false;
	private Boolean _isShow = false;

	private Notification _notification;
	private NotificationManager _mNotificationManager;

	/**
	 * If no Activity has ever been passed in, the given context becomes _activityContext until
	 * an Activity is passed in.
	 */
	public NotificationBar(Context context, boolean isMainActivity, String tickerText, String textContent, String titleContent)
	{
		_globalNotifyId += 1;

		setNotifyId(_globalNotifyId);
		setContext(context);
		// Must run before the manager lookup below, which reads the shared _activityContext rather
		// than the argument.
		setActivityContext(context);

		String context_service = Context.NOTIFICATION_SERVICE;
		_mNotificationManager = (NotificationManager) _activityContext.getSystemService(context_service);
		// The resource id becomes the small status-bar icon of the Notification. The same
		// drawable, decoded to a bitmap, fills the image of the custom layout.
		int icon = R.drawable.form_icon;
		_icon = ManagedBitmaps.decodeResource(getContext().getResources(), R.drawable.form_icon);
		long when = System.currentTimeMillis();

		_notification = new Notification(icon, tickerText, when);

		_isMain = isMainActivity;
		_text = textContent;
		_title = titleContent;

		PendingIntent contentIntent;

		// A main bar reopens the class of the shared activity context when tapped, and is flagged
		// ongoing so it stays until cancelled. Other bars carry an empty Intent and are removed on
		// tap through FLAG_AUTO_CANCEL.
		if(_isMain)
		{
			contentIntent = PendingIntent.getActivity(_activityContext, 0,
					new Intent(_activityContext, _activityContext.getClass()), 0);
			_notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		else
		{
			Intent notificationIntent = new Intent();
			contentIntent = PendingIntent.getActivity(_activityContext, 0, notificationIntent, 0);
			_notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		_notification.contentIntent = contentIntent;
	}

	/**
	 * Does nothing while hidden. A fresh RemoteViews is built on every call, so all properties are
	 * written again each time; a null icon leaves the layout image unset.
	 */
	private void SetViewProperties()
	{
		if(_isShow)
		{
			RemoteViews contentView = new RemoteViews(_activityContext.getPackageName(), R.layout.custom_notification_layout);

			if(_icon!= null)
			{
				contentView.setImageViewBitmap(R.id.notifyImage, _icon);
			}

			contentView.setTextViewText(R.id.notifyText, _text);
			contentView.setTextViewText(R.id.notifyTitle, _title);

			contentView.setTextColor(R.id.notifyText, _textColor);
			contentView.setTextColor(R.id.notifyTitle, _titleColor);

			// setFloat calls TextView.setTextSize(float) by name, which takes scaled pixels, so
			// the defaults are 12sp text and a 20sp title.
			contentView.setFloat(R.id.notifyText, "setTextSize", _textSize);
			contentView.setFloat(R.id.notifyTitle, "setTextSize", _titleSize);

			_notification.contentView = contentView;

			// Posting with the same id replaces the notification already shown instead of adding
			// another.
			_mNotificationManager.notify(_notifyId, _notification);
		}
	}

	public void show(boolean value)
	{
		_isShow = value;

		if(_isShow)
		{
			SetViewProperties();
		}
		else
		{
			// The Notification object is kept after cancelling, so a later show(true) can post it
			// again.
			_mNotificationManager.cancel(_notifyId);
		}
	}

	private void setNotifyId(int id)
	{
		_notifyId = id;
	}

	public void setContext(Context context)
	{
		_context = context;
	}

	public void setActivityContext(Context context)
	{
		// Non-Activity contexts are only taken while no value is set, otherwise leaving the previous shared value in place.
		if (context instanceof Activity || _activityContext == null)
		{
			_activityContext = context;
		}
	}

	public Context getContext()
	{
		return _context;
	}

	public String getText()
	{
		return _text;
	}

	public void setText(String value)
	{
		_text = value;

		SetViewProperties();
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String value)
	{
		_title = value;

		SetViewProperties();
	}

	public Bitmap getIcon()
	{
		return _icon;
	}

	public void setIcon(Bitmap value)
	{
		_icon = value;

		SetViewProperties();
	}

	public int getTextColor()
	{
		return _textColor;
	}

	public void setTextColor(int value)
	{
		_textColor = value;

		SetViewProperties();
	}

	public float getTextSize()
	{
		return _textSize;
	}

	public void setTextSize(float value)
	{
		_textSize = value;

		SetViewProperties();
	}

	public float getTitleSize()
	{
		return _titleSize;
	}

	public void setTitleSize(float value)
	{
		_titleSize = value;

		SetViewProperties();
	}

	public int getTitleColor() {
		return _titleColor;
	}

	public void setTitleColor(int value) {

		_titleColor = value;

		SetViewProperties();
	}

	@Override
	public long getWrapperPtr()
	{
		return _wrapperPtr;
	}

}
