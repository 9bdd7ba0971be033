/*
 * Provides a single-line-by-default text box built on EditText that reports Enter or the IME Done
 * action to native code, together with its font, alignment, read-only, selected-state and
 * input-restriction behaviour. Input is restricted in two ways: InputFilters rebuilt from the text
 * transformation plus an optional validator, and a MaskValidator TextWatcher that rewrites the
 * text after each change. Whenever the filters change, reSetText pushes the current text through
 * them again and keeps the selection inside the new length. NumberMaskValidator is a concrete mask
 * that runs a small state machine over the text and deletes the characters it rejects.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.graphics.Utils;
import ru.alleno.apwnd.system.SystemInfo;

public class TextBox extends EditText {
	public enum TextAlign	{ LEFT, RIGHT, CENTER };
	public enum TextTransformation { NONE, UPPERCASE, LOWERCASE };
	public native void onEnterPressEvent(long wrapperPtr);
	
	private Font _font = null;	
	private MaskValidator _maskValidator = null;
	private boolean _isSelected = false;
	/**
	 * Stays 0 until setWrapperPtr is called, and whatever value it holds is passed to
	 * onEnterPressEvent.
	 */
	private long _wrapperPtr = 0;
	private ViewMeasures _measures = new ViewMeasures(this);
	private boolean _singleLine = true;
	private boolean _handleEnter = true;
	private View.OnKeyListener _onKeyListener;	
	private InputFilter _validator = null;		
	private TextTransformation _textTransformation = TextTransformation.NONE;
	/**
	 * Holds the key listener while the box is read-only so setReadOnly(false) can restore it; it
	 * is cleared once restored.
	 */
	private KeyListener _keyListener; 
	/**
	 * Default text color saved when entering read-only mode and put back when leaving it.
	 */
	private int currentColor;
	private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected };

	public TextBox(Context context) {
		super(context);
		Init();
	}

	public TextBox(Context context, int left, int top, int width, int height) {
		this(context);
		_measures.setMeasures(left, top, width, height);
	}

	public void setWrapperPtr(long ptr){
		_wrapperPtr = ptr;
	}

	private void Init(){
		setBackgroundResource(R.drawable.editbox_bkg);
		Utils.TextView_setSelectorTextColorDef((TextView)this);
		Utils.setViewPaddingDefAll(this);
		setTextAlign(TextAlign.LEFT);

		setSingleLine();

		setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Saves the listener before setReadOnly runs, so a later switch back to editable restores
		// the real listener and not null.
		_keyListener = super.getKeyListener();
		setReadOnly(false);

		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the IME Done action or on a hardware Enter key-down; returning false
				// leaves the event to the default handling as well.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					onEnterPressEvent(_wrapperPtr);
				}
				return false;
			}
		});
		//Сбросить курсор
		try{
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(this, 0);
		}catch(Exception e){}
	}

	@Override
	public void setTextColor(int color){
		// Enabled text uses the given color; disabled text uses the control_text_light_disabled
		// resource, so read-only gray from setReadOnly still shows the resource color when
		// disabled.
		ColorStateList colors = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},                 
        }, new int[]{
                color,
                getContext().getResources().getColor(R.color.control_text_light_disabled)});
		super.setTextColor(colors);
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu){
		super.onCreateContextMenu(menu);
		// A read-only box keeps copy in its menu but cannot paste or switch input method.
		if (isReadOnly()){
			MenuItem menuItem = menu.findItem(android.R.id.switchInputMethod);
			if (menuItem != null)
	        	menuItem.setEnabled(false);
			menuItem = menu.findItem(android.R.id.paste);
			if (menuItem != null)
	        	menuItem.setEnabled(false);
		}
	}

	public void setFont(Font font){
		_font = font;
		applyFont();
	}

	public Font getFont(){
		return _font;
	}

	/**
	 * Re-applies typeface and pixel size, then sets the text again so the font's spans on the
	 * existing text take effect; with no font it falls back to the default typeface at 6 pt
	 * converted to pixels.
	 */
	private void applyFont(){
		Spannable spannable = null;
		if((getText() instanceof Spannable))
			spannable = (Spannable)getText();
		else 
			spannable = new SpannableString(getText().toString());
		if (_font != null){
			setTypeface(_font.getTypeface());
			setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(_font.getFontSizeUnit(),
					_font.getFontSizeBase(), SystemInfo.getDisplayMetrics(getContext()) ));
			_font.fillSpannable(spannable);
		}
		else{
			setTypeface(null);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
					6.0F, SystemInfo.getDisplayMetrics(getContext())));
		}		
		setText(spannable, EditText.BufferType.EDITABLE);
	}

	public boolean getSelected(){
		return _isSelected;
	}

	@Override
	public void setSelected(boolean isSelected){
		_isSelected = isSelected;
		super.setSelected(_isSelected);
	}

	@Override		
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the selected state can be merged without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
        if (_isSelected) {
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }
        return drawableState;
    }

	public ViewMeasures getMeasures(){
		return _measures;
	}

	@Override
	public void setSingleLine(boolean singleLine){
		super.setSingleLine(singleLine);
		// The field is set before realigning because setTextAlign reads isSingleLine to choose
		// CENTER_VERTICAL or TOP.
		_singleLine = singleLine;
		//Выравниваем текст
		setTextAlign(getTextAlign());
	}

	@Override
	public boolean isSingleLine(){
		return _singleLine;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = false;
		// In single-line mode Enter is left to the key listener, which the view has already
		// called, and is reported as unhandled. In multi-line mode it is passed on only when
		// isHandleEnter is true.
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			if(!isSingleLine()){
				if(isHandleEnter()){
					handled = super.onKeyDown(keyCode, event);
				}
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void setHandleEnter(boolean _handleEnter){
		this._handleEnter = _handleEnter;
	}

	public boolean isHandleEnter(){
		return _handleEnter;
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener l){
		_onKeyListener = l;
		super.setOnKeyListener(l);
	}
	
	public void setValidator(InputFilter validator){
		_validator = validator;
		ApplyInputFilters();
		if (validator != null)
			reSetText();
	}

	public void setMaskValidator(MaskValidator validator){
		// The super methods are called directly because the overrides below ignore the mask
		// validator, so only this setter can attach or detach it.
		if (_maskValidator != null)
			super.removeTextChangedListener(_maskValidator);
		_maskValidator = validator;
		if (_maskValidator != null)
			super.addTextChangedListener(_maskValidator);		
	}
	
	public MaskValidator getMaskValidator(){
		return _maskValidator;
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher){
		if (watcher != _maskValidator)
			super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher){
		if (watcher != _maskValidator)
			super.removeTextChangedListener(watcher);
	}
	
	public InputFilter getValidator(){
		return _validator;
	}
	
	/**
	 * Replaces any earlier filter array; the case filter comes first, so the validator always sees
	 * text that is already upper or lower case.
	 */
	private void ApplyInputFilters(){
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
		switch(getTextTransformation()){
		case UPPERCASE: filters.add(new InputFilter.AllCaps()); break;
		case LOWERCASE: filters.add(new AllLowercase()); break;
		default : break;
		}
		if (_validator != null)
			filters.add(_validator);
		super.setFilters(filters.toArray(new InputFilter[filters.size()]));
	}
	
	public void setTextTransformation(TextTransformation textTransformation ){
		if (textTransformation == null)
			_textTransformation = TextTransformation.NONE;
		else
			_textTransformation = textTransformation;
		ApplyInputFilters();
		reSetText();
	}
	
	/**
	 * setText runs the current filters over the existing text; the old selection is clamped, e.g.
	 * a caret at 10 in text cut to 7 characters ends up at 7.
	 */
	private void reSetText(){
		int selStart = getSelectionStart();
		int selEnd = getSelectionEnd();
		setText(getText(),BufferType.EDITABLE);
		int len = getText().length();
		setSelection(Math.min(selStart, len), Math.min(selEnd, len));
	}
	
	public TextTransformation getTextTransformation(){
		return _textTransformation;
	}

	public boolean isReadOnly(){
		return getKeyListener() == null;
	}
	
	/**
	 * Read-only is expressed only by a null key listener, which is also what isReadOnly checks;
	 * entering it turns the text gray and leaving it restores the saved color.
	 */
	public void setReadOnly(boolean isReadOnly){
		if (isReadOnly() != isReadOnly){
			if (isReadOnly){
				_keyListener = getKeyListener();
				setKeyListener(null);
				currentColor = this.getTextColors().getDefaultColor();
				setTextColor(Color.GRAY);
			}
			else{
				setKeyListener(_keyListener);
				_keyListener = null;
				setTextColor(currentColor);
			}
		}
	}

	public void setTextAlign(TextAlign align){
		int defGravity = Gravity.TOP;
		if(isSingleLine())
			defGravity = Gravity.CENTER_VERTICAL;
        switch(align){
        case LEFT	: setGravity(Gravity.LEFT   | defGravity); break;
        case RIGHT	: setGravity(Gravity.RIGHT  | defGravity); break;
        case CENTER	: setGravity(Gravity.CENTER | defGravity); break;
        default: break;
        }
    }

	/**
	 * LEFT (3) and RIGHT (5) both contain the CENTER_HORIZONTAL bit (1), so that bit is tested
	 * last; for CENTER (0x11), 0x11 & 3 is 1 and 0x11 & 5 is 1, so only the third test matches.
	 */
	public TextAlign getTextAlign(){
        int gravity = getGravity();

        if((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return TextAlign.LEFT;
        } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return TextAlign.RIGHT;
        } else if((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            return TextAlign.CENTER;
        }
        return null; //нельзя создать enum для null
    }

	public static abstract class MaskValidator implements TextWatcher{
		/**
		 * Guards against re-entry: applyMask edits the Editable, which fires afterTextChanged
		 * again, and the lock makes that nested call do nothing.
		 */
		private boolean _lock = false;
		@Override
		public void afterTextChanged(Editable s) {
			if (!_lock){
				_lock = true;
				applyMask(s);
				_lock = false;
			}
		}
		public abstract void applyMask(Editable text);
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			if (!_lock){
			}
		}
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			if (!_lock){
			}
		}

	}

	public static class NumberMaskValidator extends MaskValidator{

		/**
		 * Parser state for one pass: the expected-token bit set, whether a dot was taken, and how
		 * many digits follow it.
		 */
		private class State{
			public int currentState;
			public boolean dotUsed = false;
			public int decimals = 0;
			public State(int initialState){
				currentState = initialState;
			}
		}

		private final int STATE_SIGN_EXPECTED 	= 1;
		private final int STATE_NUMBER_EXPECTED = 2;
		private final int STATE_DOT_EXPECTED 	= 4;
		private final int STATE_IGNORE_TILL_END = 8;

		private boolean _sign;
		private int _precision;

		public NumberMaskValidator(boolean sign, int precision){
			_sign = sign;
			_precision = precision;
		}

		@Override
		public void applyMask(Editable s) {
			// A sign is accepted only as the first accepted character and only when signs are
			// allowed, since any accepted character clears that bit.
			State state = new State(_sign?(STATE_SIGN_EXPECTED | STATE_NUMBER_EXPECTED):STATE_NUMBER_EXPECTED);
			int startPos = -1;
			int endPos = -1;
			// Consecutive rejected characters build a run [startPos, endPos) that is deleted when
			// the next accepted character arrives, with i pulled back by the run length. For sign
			// true and precision 2, "-1a2.345" drops "a" to give "-12.345", then the third decimal
			// "5" switches to ignore mode and everything from it is cut, leaving "-12.34".
			for(int i = 0; i < s.length() ; i++){
				if ( performStep(state, s.charAt(i)) ){
					if (startPos >= 0){
						s.delete(startPos, endPos);
						i -= endPos - startPos;
						startPos = -1;
						endPos = -1;
					}
				}
				else{
					if (startPos < 0){
						startPos = i;
					}
					endPos = i + 1;
				}
				if (state.currentState == STATE_IGNORE_TILL_END)
					break;
			}
			// Removes a rejected run still open at the end, including everything after the point
			// where ignore mode began.
			if (startPos >= 0 )
				s.delete(startPos, s.length());
		}

		/**
		 * Returns true when the character is kept. A dot is expected only after a digit and before
		 * any other dot, so ".5" loses its dot; with precision 0 a dot ends the number, turning
		 * "12.5" into "12".
		 */
		private boolean performStep(State state, char currChar){
			boolean result = false;
			if ((state.currentState & STATE_IGNORE_TILL_END) != 0){

			}else if ((state.currentState & STATE_SIGN_EXPECTED) != 0 &&
					(currChar == '+' || currChar == '-' )){
				state.currentState = STATE_NUMBER_EXPECTED;
				result = true;
			}
			else if ((state.currentState & STATE_NUMBER_EXPECTED) != 0 && Character.isDigit(currChar)){
				state.currentState = STATE_NUMBER_EXPECTED | (!state.dotUsed?STATE_DOT_EXPECTED:0);
				if(state.dotUsed){
					state.decimals++;
					if (state.decimals > _precision){
						state.currentState = STATE_IGNORE_TILL_END;
						return result;
					}
				}
				result = true;
			}
			else if ((state.currentState & STATE_DOT_EXPECTED) != 0 && currChar == '.'){
				if (_precision > 0){
					state.dotUsed = true;
					state.currentState = STATE_NUMBER_EXPECTED;
					result = true;
				}
				else{
					state.currentState = STATE_IGNORE_TILL_END;
				}
			}
			return result;
		}
	}

	public static abstract class ValidationFilter implements InputFilter{

		@Override
		public CharSequence filter (CharSequence source,
					int start,
		            int end,
		       		Spanned dest,
		       		int dstart,
		       		int dend) {
			CharSequence result = null;
			// A rejected edit returns the destination range it would replace, so that range stays
			// as it was; an accepted one returns source whole.
			if(!validate(source, start, end, dest, dstart, dend)){
				result = dest.subSequence(dstart, dend);
			}
			else{
				result = source;
			}
			return result;
		}

		public static CharSequence GetResultText(
				CharSequence source,
				int start,
				int end,
				CharSequence dest,
				int dstart,
				int dend){

			// Builds the text the destination would hold after the edit: "abcd" with "X" over 1..3
			// gives "aXd", and an empty source over 1..3 gives "ad".
			return ( source.length() == 0 ) ?
					dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.length()) : (
							(dest.length() > 0 ? dest.toString().substring(0, dstart):"") +
							source.subSequence( start, end) +
								(dend < dest.length() ? dest.toString().substring(dend):""));
		}

		public abstract boolean validate(
				CharSequence source,
				int start,
				int end,
				Spanned dest,
				int destStart,
				int destEnd);
	}
	
	
	public static class AllLowercase implements InputFilter{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				android.text.Spanned dest, int destStart, int destEnd) {
			CharSequence result = null;
			// Returns null, keeping the input as typed, unless some character is uppercase; then
			// the whole start..end range is lowercased at once, with spans copied when the source
			// has them.
			for (int i = start; i < end; i++){
				if (Character.isUpperCase(source.charAt(i))){
					//Собираем строку в массив
					char[] v = new char[end-start];
		            TextUtils.getChars(source, start, end, v, 0);
		            //Переводим в нижний регистр
		            result = new String(v).toLowerCase();
		            //Создаем Spannable, если нужно, и заполняем span'ы
		            if (source instanceof Spanned) {
		            	SpannableString sp = new SpannableString(result);
		                TextUtils.copySpansFrom((Spanned)source, start, end, null, sp, 0);
		                result = sp;
		            }
		            break;
				}
			}
            return result;
		}
		
	}
}
