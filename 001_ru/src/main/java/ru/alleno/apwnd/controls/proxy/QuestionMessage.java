/*
 * Builds and shows a modal question dialog inside an AlertDialog, with up to three buttons. The
 * content is a white vertical layout holding a header row (icon plus text) and a message row (icon
 * plus text). A constructor maps an int or string button code to QuestionDialogButtons and calls
 * Initialize, which may swap the given context for an external one, creates the dialog and views,
 * and installs localized button labels. The public setters store a value and push it into the
 * matching view, and show(true) displays the dialog and then restyles its buttons. Button presses,
 * back-key cancels and show(false) all end in onPress, which raises OnQuestionClosed with the
 * position; when an external context was used it also finishes that context as an Activity, unless
 * the position is 2.
 */
package ru.alleno.apwnd.controls.proxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.utils.IExternalContextProvider;

public class QuestionMessage implements IWrapped {
  /**
   * Int button codes accepted by the first constructor; any other value, such as 0 or 5, yields
   * Empty and the dialog gets no buttons.
   */
  private static final int DialogYesNo = 1;
  private static final int DialogYesNoCancel = 2;
  private static final int DialogOK = 3;
  private static final int DialogOKCancel = 4;

  /**
   * String button codes for the second constructor; each kind is matched exactly and
   * case-sensitively against either of its two spellings, so "yesno" matches nothing and gives
   * Empty.
   */
  private static final String DialogYesNo_RUS = "\u0414\u0430\u041d\u0435\u0442";
  private static final String DialogYesNoCancel_RUS = "\u0414\u0430\u041d\u0435\u0442\u041e\u0442\u043c\u0435\u043d\u0430";
  private static final String DialogOK_RUS = "OK";
  private static final String DialogOKCancel_RUS = "OK\u041e\u0442\u043c\u0435\u043d\u0430";
  private static final String DialogYesNo_ENG = "YesNo";
  private static final String DialogYesNoCancel_ENG = "YesNoCancel";
  private static final String DialogOK_ENG = "OK";
  private static final String DialogOKCancel_ENG = "OKCancel";


  /**
   * Starts as the caller's context and is replaced by the external one in Initialize; it backs the
   * views, the display metrics used for text sizes, and the Activity finished in onPress.
   */
  private Context _context;
  private AlertDialog _alertDialog;
  private LinearLayout _headerLayout = null;
  private LinearLayout _messageLayout = null;
  private ImageView _headerIconLayout = null;
  private TextView _headerTextLayout = null;
  private ImageView _messageIconLayout = null;
  private TextView _messageTextLayout = null;
  /**
   * Key sent with every close event through getWrapperPtr.
   */
  private long _wrapperPtr = 0;
  /**
   * Set once Initialize switches to an external context; onPress then finishes that context as an
   * Activity.
   */
  private boolean externalContextUsed = false;

  private Bitmap _headerIcon = null;
  private Bitmap _messageIcon = null;
  private String _headerText = "";
  private String _messageText = "";

  /**
   * Colors start at 0 (transparent), so Initialize's calls with Color.BLACK see a change and reach
   * the views.
   */
  private int _headerColor = 0;
  private int _messageColor = 0;

  /**
   * Sizes start at 0, so a first setHeaderSize(0) or setMessageSize(0) changes nothing; the header
   * text is still sized to 20 points by Initialize.
   */
  private float _headerSize = 0;
  private float _messageSize = 0;


  private Font _headerFont = null;
  private Font _messageFont = null;

  /**
   * Maps the int code to a button set, e.g. 2 gives YesNoCancel, and replaces a null message or
   * header with an empty string before Initialize.
   */
  public QuestionMessage(Context context, String questionMessage, String questionHeader, int buttons) {
	  _context = context;
	  QuestionDialogButtons qdButtons = QuestionDialogButtons.Empty;

	  switch(buttons) {
		  case DialogYesNo:
			  qdButtons = QuestionDialogButtons.YesNo;
			  break;
		  case DialogYesNoCancel:
			  qdButtons = QuestionDialogButtons.YesNoCancel;
			  break;
		  case DialogOK:
			  qdButtons = QuestionDialogButtons.OK;
			  break;
		  case DialogOKCancel:
			  qdButtons = QuestionDialogButtons.OKCancel;
			  break;
		  default:
			  qdButtons = QuestionDialogButtons.Empty;
			  break;
	  }

	  Initialize(context, ((questionMessage == null) ? "" : questionMessage), ((questionHeader == null) ? "" : questionHeader), qdButtons);
  }

  /**
   * Same as the int constructor but matched by name; buttons must not be null, since compareTo is
   * called on it directly.
   */
  public QuestionMessage(Context context, String questionMessage, String questionHeader, String buttons) {
	  _context = context;
	  QuestionDialogButtons qdButtons = QuestionDialogButtons.Empty;

	  if(buttons.compareTo(DialogYesNo_RUS) == 0 || buttons.compareTo(DialogYesNo_ENG) == 0) {
		  qdButtons = QuestionDialogButtons.YesNo;
	  } else if(buttons.compareTo(DialogYesNoCancel_RUS) == 0 || buttons.compareTo(DialogYesNoCancel_ENG) == 0) {
		  qdButtons = QuestionDialogButtons.YesNoCancel;
	  } else if(buttons.compareTo(DialogOK_RUS) == 0 || buttons.compareTo(DialogOK_ENG) == 0) {
		  qdButtons = QuestionDialogButtons.OK;
	  } else if(buttons.compareTo(DialogOKCancel_RUS) == 0 || buttons.compareTo(DialogOKCancel_ENG) == 0) {
		  qdButtons = QuestionDialogButtons.OKCancel;
	  } else {
		  qdButtons = QuestionDialogButtons.Empty;
	  }
	  Initialize(context, ((questionMessage == null) ? "" : questionMessage), ((questionHeader == null) ? "" : questionHeader), qdButtons);
  }

  /**
   * Builds the dialog content; it must run from a constructor before anything else, since the
   * setters and show dereference the views and dialog it creates.
   */
  private void Initialize(Context context, String questionMessage, String questionHeader, QuestionDialogButtons buttons) {
	  // The context must implement IExternalContextProvider or the cast throws; a non-null
	  // external context replaces both the field and the local parameter, so the dialog, views and
	  // button labels all use it.
	  if(((IExternalContextProvider) context).externalContext() != null) {
		  externalContextUsed = true;
		  _context = context = ((IExternalContextProvider) context).externalContext();
	  }

	  // The dialog is null on construction, so it is built here; the builder's cancel listener
	  // reports position 0 for the back key and any other cancel.
	  if (_alertDialog == null) {
		  AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(context);
		  tmpBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			  public void onCancel(DialogInterface dialog) {
				  onPress(0);
			  }
		  });
		  _alertDialog = tmpBuilder.create();
	  }

	  LinearLayout mainLayout = new LinearLayout(_context);
	  mainLayout.setOrientation(LinearLayout.VERTICAL);
	  mainLayout.setBackgroundColor(Color.WHITE);

	  {
		  _headerText = questionHeader;
		  _messageText = questionMessage;

		  _headerLayout = new LinearLayout(mainLayout.getContext());
		  mainLayout.setBaselineAligned(true);

		  _headerIconLayout = new ImageView(_headerLayout.getContext());
		  _headerIconLayout.setImageBitmap(_headerIcon);
		  // The header icon is capped at 16 px in a 24 x 16 slot, leaving room beside the text;
		  // the bitmap is still null here and appears once setHeaderIcon is called.
		  _headerIconLayout.setMaxHeight(16);
		  _headerIconLayout.setMaxWidth(16);
		  _headerLayout.addView(_headerIconLayout, 24, 16);
		  _headerLayout.setGravity(Gravity.CENTER_VERTICAL);

		  _headerTextLayout = new TextView(_headerLayout.getContext());
		  _headerTextLayout.setText(_headerText, TextView.BufferType.EDITABLE);
		  // Header text starts at 20 points, converted to pixels through the current display
		  // metrics.
		  _headerTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
				20, ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
		  _headerTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		  _headerTextLayout.setPadding(2, 10, 2, 10);
		  setHeaderColor(Color.BLACK);

		  _headerLayout.addView(_headerTextLayout);
		  mainLayout.addView(_headerLayout);
	  }



	  {
		  _messageLayout = new LinearLayout(mainLayout.getContext());

		  _messageIconLayout = new ImageView(_messageLayout.getContext());
		  _messageIconLayout.setImageBitmap(_messageIcon);
		  _messageIconLayout.setMaxHeight(32);
		  _messageIconLayout.setMaxWidth(32);
		  // The message icon is capped at 32 px in a 40 x 32 slot; message text keeps the TextView
		  // default size until a size or font is set.
		  _messageLayout.addView(_messageIconLayout, 40, 32);
		  _messageLayout.setGravity(Gravity.CENTER_VERTICAL);

		  _messageTextLayout = new TextView(_messageLayout.getContext());
		  _messageTextLayout.setText(_messageText, TextView.BufferType.EDITABLE);
		  _messageLayout.setPadding(2, 10, 2, 10);
		  setMessageColor(Color.BLACK);

		  _messageLayout.addView(_messageTextLayout);
		  mainLayout.addView(_messageLayout);
	  }

	  _alertDialog.setView(mainLayout);
	  // Labels come from string resources through DictHelper, resolved with the possibly replaced
	  // context.
	  String btnYes = ru.alleno.FileSystem.DictHelper.GetStringByResId(context, ru.alleno.apwnd.R.string.questionMessage_button_yes_text);
	  String btnNo = ru.alleno.FileSystem.DictHelper.GetStringByResId(context, ru.alleno.apwnd.R.string.questionMessage_button_no_text);
	  String btnCancel = ru.alleno.FileSystem.DictHelper.GetStringByResId(context, ru.alleno.apwnd.R.string.questionMessage_button_cancel_text);
	  String btnOK = ru.alleno.FileSystem.DictHelper.GetStringByResId(context, ru.alleno.apwnd.R.string.questionMessage_button_ok_text);

	  // Buttons are numbered as in SetButton, so YesNo puts Yes on the positive slot and No on the
	  // neutral one; Empty adds none.
	  switch (buttons) {
		  case YesNo:
			  SetButton(1, btnYes);
			  SetButton(2, btnNo);
			  break;
		  case YesNoCancel:
			  SetButton(1, btnYes);
			  SetButton(2, btnNo);
			  SetButton(3, btnCancel);
			  break;
		  case OK:
			  SetButton(1, btnOK);
			  break;
		  case OKCancel:
			  SetButton(1, btnOK);
			  SetButton(2, btnCancel);
			  break;
		  default:
			  break;
	  }

	  // Touches outside the dialog do not cancel it.
	  _alertDialog.setCanceledOnTouchOutside(false);
  }

  /**
   * Each of these private helpers copies one stored field into its view; the public setters call
   * them only after the field changes.
   */
  private void SetHeaderIcon() {
	  _headerIconLayout.setImageBitmap(_headerIcon);
  }

  private void SetMessageIcon() {
	  _messageIconLayout.setImageBitmap(_messageIcon);
  }

  private void SetHeaderText() {
	  _headerTextLayout.setText(_headerText, TextView.BufferType.EDITABLE);
  }

  private void SetMessageText() {
	  _messageTextLayout.setText(_messageText, TextView.BufferType.EDITABLE);
  }

  private void SetHeaderColor() {
	  _headerTextLayout.setTextColor(_headerColor);
  }

  private void SetMessageColor() {
	  _messageTextLayout.setTextColor(_messageColor);
  }

  /**
   * applyDimension turns the stored size into pixels, e.g. 10 points with xdpi 144 gives 10 x 144
   * / 72 = 20 px, which is then set as a pixel size.
   */
  private void SetHeaderSize() {
	  // Uses the header font's size unit, or points when no header font is set.
	  _headerTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension((_headerFont == null) ? TypedValue.COMPLEX_UNIT_PT : _headerFont.getFontSizeUnit(),
				_headerSize, ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
  }

  private void SetMessageSize() {
	  // Uses the message font's size unit, or points when no message font is set, as with SetHeaderSize.
	  _messageTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension((_messageFont == null) ? TypedValue.COMPLEX_UNIT_PT : _messageFont.getFontSizeUnit(),
			  _messageSize, ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
  }

  /**
   * Sets the label and click handler of button 1, 2 or 3; any other number throws
   * IndexOutOfBoundsException, a null label becomes empty, and a repeat call for the same number
   * replaces the earlier label and handler.
   */
  public void SetButton(int whichButton, String text) {

    if (text == null) {
        text = "";
	}

    if (whichButton < 1 || whichButton > 3) {
      throw new IndexOutOfBoundsException();
	}

	// Button 1 is the positive one, button 2 the neutral one, button 3 the negative one.
    switch (whichButton) {
	case 1:
	  _alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			onPress(1);
		  }
	  });
	  break;
	case 2:
	  _alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, text, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			onPress(2);
		  }
	  });
	  break;
	  case 3:
	  _alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener(){
		  public void onClick(DialogInterface dialog, int which) {
			onPress(3);
		  }
	  });
	  break;
	}
  }

  public Context getContext(){
    return _context;
  }

  /**
   * Installs the back-key handling on each call, then either shows the dialog or cancels it.
   */
  public void show(boolean show, final boolean closeBySystemButton){
	_alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the back key, so the dialog is not cancelled; returning
			// false lets the dialog cancel itself, which reaches onPress(0) through the cancel
			// listener.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return closeBySystemButton;
			}
			return false;
		}
	});

	if (show) {
		_alertDialog.show();

		{
			//
			// Restyle the dialog buttons and re-add them to their panel in a fixed order.
			//

			Button positiveButton = (Button) _alertDialog.findViewById(android.R.id.button1);
			// button1 is the positive slot, button2 the negative one and button3 the neutral one;
			// each result is dereferenced below, so all three must be present in the dialog's
			// layout.
			Button negativeButton = (Button) _alertDialog.findViewById(android.R.id.button2);
			Button neutralButton = (Button) _alertDialog.findViewById(android.R.id.button3);

			positiveButton.setTextColor(Color.BLACK);
			positiveButton.setBackgroundColor(Color.WHITE);
			negativeButton.setTextColor(Color.BLACK);
			negativeButton.setBackgroundColor(Color.WHITE);
			neutralButton.setTextColor(Color.BLACK);
			neutralButton.setBackgroundColor(Color.WHITE);

			// Removing all three and adding them back appends them to the panel in the order
			// positive, negative, neutral.
			ViewGroup buttonPanelContainer = (ViewGroup) positiveButton.getParent();

			buttonPanelContainer.removeView(positiveButton);
			buttonPanelContainer.removeView(negativeButton);
			buttonPanelContainer.removeView(neutralButton);

			buttonPanelContainer.addView(positiveButton);
			buttonPanelContainer.addView(negativeButton);
			buttonPanelContainer.addView(neutralButton);

		}		
	} else {
		// The cancel listener is cleared first so cancel() does not call onPress(0); the explicit
		// call then reports position 0 once.
		_alertDialog.setOnCancelListener(null);
		_alertDialog.cancel();
		onPress(0);
	}
  }

  public long getWrapperPtr(){
    return _wrapperPtr;
  }

  /**
   * Stores the font and applies it at once; a later setMessageSize uses this font's size unit.
   */
  public void setMessageFont(Font font) {
	  _messageFont = font;
	  applyMessageFont();
  }

  public Font getMessageFont() {
	return _messageFont;
  }

  /**
   * Takes the current text as a Spannable, sets typeface and size from the font or the fallback,
   * lets the font add its spans, and sets the text back.
   */
  private void applyMessageFont() {
	  Spannable sp;
	  // Text set with BufferType.EDITABLE comes back as an Editable, which is Spannable, so that
	  // buffer is reused; other text is copied into a new SpannableString without its spans.
	  if (_messageTextLayout.getText() instanceof Spannable)
	  {
		  sp = (Spannable)_messageTextLayout.getText();
	  }
	  else
	  {
		  sp = new SpannableString(_messageTextLayout.getText().toString());
	  }

	  if (_messageFont != null) {
		  _messageTextLayout.setTypeface(_messageFont.getTypeface());
		  _messageTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(_messageFont.getFontSizeUnit(),
				_messageFont.getFontSizeBase(), ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
		  
		  _messageFont.fillSpannable(sp);
	  } else {
		  _messageTextLayout.setTypeface(null);
		  // With no font, the typeface returns to the default and the size becomes 6 points.
		  _messageTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
					6, ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
	  }
	  _messageTextLayout.setText(sp, TextView.BufferType.EDITABLE);
  }

  /**
   * Works like setMessageFont for the header row; the font's base size overrides the 20 points set
   * in Initialize.
   */
  public void setHeaderFont(Font font) {
	  _headerFont = font;
	  applyHeaderFont();
  }

  public Font getHeaderFont() {
	return _headerFont;
  }

  private void applyHeaderFont() {
	  Spannable sp;
	  if (_headerTextLayout.getText() instanceof Spannable)
	  {
		  sp = (Spannable)_headerTextLayout.getText();
	  }
	  else
	  {
		  sp = new SpannableString(_headerTextLayout.getText().toString());
	  }

	  if (_headerFont != null) {
		  _headerTextLayout.setTypeface(_headerFont.getTypeface());
		  _headerTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(_headerFont.getFontSizeUnit(),
				_headerFont.getFontSizeBase(), ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
		  
		  _headerFont.fillSpannable(sp);
	  } else {
		  _headerTextLayout.setTypeface(null);
		  _headerTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
					6, ru.alleno.apwnd.system.SystemInfo.getDisplayMetrics(getContext())));
	  }
	  _headerTextLayout.setText(sp, TextView.BufferType.EDITABLE);
  }

  /**
   * Icon setters skip the view update when the same Bitmap is passed again; null clears the image.
   */
  public void setHeaderIcon(Bitmap icon) {
	  if (_headerIcon != icon) {
		  _headerIcon = icon;
		  SetHeaderIcon();
	  }
  }

  public void setMessageIcon(Bitmap icon) {
	  if (_messageIcon != icon) {
		  _messageIcon = icon;
		  SetMessageIcon();
	  }
  }

  public Bitmap getMessageIcon() {
	  return _messageIcon;
  }
  
  public Bitmap getHeaderIcon() {
	  return _headerIcon;
  }
  
  /**
   * Text setters compare by reference, so an equal but distinct String still updates the view,
   * while the same instance is skipped.
   */
  public void setHeaderText(String text) {
	  if (_headerText != text) {
		  _headerText = text;
		  SetHeaderText();
	  }
  }
  
  public void setMessageText(String text) {
	  if (_messageText != text) {
		  _messageText = text;
		  SetMessageText();
	  }
  }

  public String getHeaderText() {
	  return _headerText;
  }

  public String getMessageText() {
	  return _messageText;
  }
  
  public void setHeaderColor(int color) {
	  if (_headerColor != color) {
		  _headerColor = color;
		  SetHeaderColor();
	  }
  }

  public void setMessageColor(int color) {
	  if (_messageColor != color) {
		  _messageColor = color;
		  SetMessageColor();
	  }
  }

  public int getMessageColor() {
	  return _messageColor;
  }

  public int getHeaderColor() {
	  return _headerColor;
  }

  /**
   * The new size is converted with the font's unit when a font is set, so setHeaderSize(12) with a
   * pixel-unit font gives 12 px rather than 12 points.
   */
  public void setHeaderSize(float size) {
	  if (_headerSize != size) {
		  _headerSize = size;
		  SetHeaderSize();
	  }
  }

  public void setMessageSize(float size) {
	  if (_messageSize != size) {
		  _messageSize = size;
		  SetMessageSize();
	  }
  }

  public float getHeaderSize() {
	  return _headerSize;
  }

  public float getMessageSize() {
	  return _messageSize;
  }

  public boolean isActive() {
	  return ru.alleno.apwnd.system.Utils.isActiveDialog(_alertDialog);
  }

  /**
   * Positions are 0 for a cancel and 1 to 3 for SetButton's buttons. With an external context,
   * every position except 2 finishes that context before the close event is raised, so the context
   * must then be an Activity.
   */
  protected void onPress(int position) {
    if (externalContextUsed && position != 2) {
    	((Activity) _context).finish();
    }
    EventHelper.NotifyEvent(getWrapperPtr(), ru.alleno.apwnd.events.EventType.OnQuestionClosed, position);
  }
  
  private enum QuestionDialogButtons {
    YesNo, YesNoCancel, OK, OKCancel, Empty
  }
}
