/*
 * Extends a Toast whose view is a vertical layout holding one centred TextView, adding setters for
 * text, font, background colour and screen position. The constructor builds that view, and setView
 * attaches it with a SafeToastContext. setFont restyles the current text through applyFont.
 * setColor swaps the background drawable of the view from getView, and setLocation turns a comma
 * list of position words into Toast gravity. show(true) displays the toast and show(false) cancels
 * it.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.ToastCompat.SafeToastContext;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.system.SystemInfo;

public class PopupMessage extends Toast implements IWrapped
{
	private static String CENTER_ENG = "Center";
	private static String CENTER_RUS = "\u0426\u0435\u043D\u0442\u0440";
	private static String LEFT_ENG = "Left";
	private static String LEFT_RUS = "\u041B\u0435\u0432\u043E";
	private static String RIGHT_ENG = "Right";
	private static String RIGHT_RUS = "\u041F\u0440\u0430\u0432\u043E";
	private static String TOP_ENG = "Top";
	private static String TOP_RUS = "\u0412\u0435\u0440\u0445";
	private static String BOTTOM_ENG = "Bottom";
	private static String BOTTOM_RUS = "\u041D\u0438\u0437";
	private static PopupMessage lastToast;

	private static String GREEN_COLOR_RUS = "\u0417\u0435\u043b\u0435\u043d\u044B\u0439";
	private static String GREEN_COLOR_ENG = "Green";
	private static String ORANGE_COLOR_RUS = "\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u044b\u0439";
	private static String ORANGE_COLOR_ENG = "Orange";
	private static String RED_COLOR_RUS = "\u041a\u0440\u0430\u0441\u043d\u044B\u0439";
	private static String RED_COLOR_ENG = "Red";

	//Свойство цвета сообщения
	private int POPUP_BACKGROUND_COLOR = R.drawable.popup_background_green;


	private TextView _header;

	private long _wrapperPtr = 0;

	private Font _font = null;

	private Context _context;

	public PopupMessage(Context context)
	{
		super(context);
		setDuration(Toast.LENGTH_LONG);
		_context = context;
		setView(getContentView());
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// Every view set, including the one built in the constructor, is given a SafeToastContext
		// bound to this toast.
		setContextCompat(view, new SafeToastContext(view.getContext(), this));
	}

	private static void setContextCompat(@NonNull View view, @NonNull Context context) {
		// Only on API level 25 is the view's private mContext field replaced by reflection. Any
		// failure is printed, and the view keeps its own context.
		if (Build.VERSION.SDK_INT == 25) {
			try {
				final Field mContext = View.class.getDeclaredField("mContext");
				mContext.setAccessible(true);
				mContext.set(view, context);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}


	public PopupMessage(Context context, String body)
	{
		this(context);
		setText(body);
	}

	public Context getContext()
	{
		return _context;
	}

	public void setFont(Font font)
	{
		_font = font;
		applyFont();
	}

	public Font getFont()
	{
		return _font;
	}

	private void applyFont()
	{
		Spannable spannable;
		// Text that is already spannable is reused so its spans survive; plain text is copied into
		// a new SpannableString for the font to fill.
		if (_header.getText() instanceof Spannable)
		{
			spannable = (Spannable)_header.getText();
		}
		else
		{
			spannable = new SpannableString(_header.getText().toString());
		}

		if (_font != null)
		{
			_header.setTypeface(_font.getTypeface());
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the font size is converted to pixels first.
			// Without a font the size falls back to 6pt and the typeface to the default.
			_header.setTextSize(0, TypedValue.applyDimension(_font.getFontSizeUnit(),
					_font.getFontSizeBase(), SystemInfo.getDisplayMetrics(getContext())));
			_font.fillSpannable(spannable);
		}
		else
		{
			_header.setTypeface(null);
			_header.setTextSize(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(getContext())));
		}
		// Spans added by fillSpannable cover only the text present now. A later setText puts back
		// plain text, which keeps the typeface and size but drops those spans.
		_header.setText(spannable, TextView.BufferType.EDITABLE);
	}

	private View getContentView()
	{
		LinearLayout compound = new LinearLayout(getContext());

		compound.setOrientation(LinearLayout.VERTICAL);
		compound.setBackgroundResource(POPUP_BACKGROUND_COLOR);

		_header = new TextView(getContext());
		_header.setGravity(Gravity.CENTER);
		_header.setTextColor(getContext().getResources().getColor(R.color.popup_text));
		_header.setPadding(5, 2, 5, 2);
		_header.setMinimumWidth(10);

		compound.addView(_header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//Установка заднего фона в зависимости от выбранного цвета
		compound.setBackgroundResource(POPUP_BACKGROUND_COLOR);

		return compound;
	}

	public void show(boolean value)
	{
		if (value)
		{
			show();
		}
		else
		{
			cancel();
		}
	}

	public String getText()
	{
		return _header.getText().toString();
	}

	public void setText(String value)
	{
		_header.setText(value, TextView.BufferType.EDITABLE);
	}

	/**
	 * Matching ignores case and accepts an English name or an alternate spelling. An unknown name
	 * keeps the previous background, which is still applied again.
	 */
	public void setColor(String color)
	{
		if (color.equalsIgnoreCase(GREEN_COLOR_RUS) || color.equalsIgnoreCase(GREEN_COLOR_ENG))
		{
			POPUP_BACKGROUND_COLOR = R.drawable.popup_background_green;
		}
		else if (color.equalsIgnoreCase(ORANGE_COLOR_RUS) || color.equalsIgnoreCase(ORANGE_COLOR_ENG))
		{
			POPUP_BACKGROUND_COLOR = R.drawable.popup_background_orange;
		}
		else if (color.equalsIgnoreCase(RED_COLOR_RUS) || color.equalsIgnoreCase(RED_COLOR_ENG))
		{
			POPUP_BACKGROUND_COLOR = R.drawable.popup_background_red;
		}

		getView().setBackgroundResource(POPUP_BACKGROUND_COLOR);
	}

	public void setLocation(String location, int offsetH, int offsetV)
	{
		int gravity = 0;
		// Tokens are trimmed and OR-ed into one gravity, so "Top, Left" gives TOP | LEFT. Unknown
		// tokens are skipped, and a string with no known token leaves gravity 0.
		String [] gravityStr = location.split(",");
		for(String str : gravityStr)
		{
			str = str.trim();
			if(str.equalsIgnoreCase(PopupMessage.CENTER_ENG) || str.equalsIgnoreCase(PopupMessage.CENTER_RUS)) gravity |= Gravity.CENTER;
			else if(str.equalsIgnoreCase(PopupMessage.LEFT_ENG)   || str.equalsIgnoreCase(PopupMessage.LEFT_RUS))   gravity |= Gravity.LEFT;
			else if(str.equalsIgnoreCase(PopupMessage.RIGHT_ENG)  || str.equalsIgnoreCase(PopupMessage.RIGHT_RUS))  gravity |= Gravity.RIGHT;
			else if(str.equalsIgnoreCase(PopupMessage.TOP_ENG)    || str.equalsIgnoreCase(PopupMessage.TOP_RUS))    gravity |= Gravity.TOP;
			else if(str.equalsIgnoreCase(PopupMessage.BOTTOM_ENG) || str.equalsIgnoreCase(PopupMessage.BOTTOM_RUS)) gravity |= Gravity.BOTTOM;
		}
		setGravity(gravity, offsetH, offsetV);
	}

	@Override
	public long getWrapperPtr()
	{
		return _wrapperPtr;
	}

}
