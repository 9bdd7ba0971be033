/*
 * Models the values that grid cells show and edit. An abstract base holds a read-only flag,
 * cloning and text-based ordering, and four nested kinds supply plain or masked text, rounded
 * numbers, a pick list with a current index, and a calendar date/time. Each kind renders itself
 * through toString, which the base compareTo orders by unless the kind compares its native values.
 * Setters re-apply limits when a related setting changes, so the order of calls matters: set
 * maxLength before text and precision before value.
 */
package ru.alleno.apwnd.controls.gridcelleditors;

import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

import ru.alleno.apwnd.system.ICloneable;

public abstract class TextData implements Cloneable, ICloneable, Comparable<TextData>{

	private boolean _readonly = false;

	public boolean isReadonly() {
		return _readonly;
	}

	public void setReadonly(boolean readonly) {
		this._readonly = readonly;
	}

	// ============ cloning =============

	@Override
	public TextData cloneObject() {
		try {
			// Object.clone copies fields shallowly; subclasses replace their mutable fields on the
			// copy afterwards.
			return (TextData) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// The class implements Cloneable, so reaching this branch would be an internal failure
			// rather than a caller error.
			throw new InternalError();
		}
	}

	public int compareTo(TextData text) {
		// Ordering uses the rendered text, so a null argument sorts before this object. Masked
		// passwords compare as asterisks, which orders them by length only: "abc" becomes "***",
		// which sorts after "zz" shown as "**".
		return text == null ? 1 : this.toString().compareTo(text.toString());
	}

	// ============ toString() =============

	@Override
	public abstract String toString();


	public static class PlainTextData extends TextData{

		public static final char PASSWORDCHAR = '*';

		public PlainTextData(CharSequence text, int maxLength, boolean isPassword, boolean readonly ){
			super();
			// The limit must be in place before setText, so that the constructor's text is cut to
			// it.
			this.setMaxLength(maxLength);
			this.setPassword(isPassword);
			this.setText(text);
			this.setReadonly(readonly);
		}
		public PlainTextData(){
			this("");
		}
		public PlainTextData(boolean isPassword){
			this("", isPassword);
		}
		public PlainTextData(CharSequence text){
			this(text, false);
		}
		public PlainTextData(CharSequence text, boolean isPassword){
			this(text, 0, isPassword);
		}
		public PlainTextData(int maxLength){
			this(maxLength, false);
		}
		public PlainTextData(int maxLength, boolean isPassword){
			this("", maxLength, isPassword);
		}
		public PlainTextData(CharSequence text, int maxLength, boolean isPassword){
			this(text,maxLength, isPassword,  false);
		}

		// ===========text===================
		private CharSequence _text = "";
		public CharSequence getText() {
			return _text;
		}
		public void setText(CharSequence text) {
			if (text == null){
				this._text = "";
			} else {
				// A maxLength of 0 or less means no limit. For example, maxLength 3 with "abcdef"
				// keeps "abc".
				this._text = (this._maxLength > 0)?text.subSequence(0, Math.min(text.length(), this._maxLength)):text;
			}
		}

		// ===========maxLength===================
		private int _maxLength = 0;
		public int getMaxLength() {
			return _maxLength;
		}
		public void setMaxLength(int maxLength) {
			this._maxLength = maxLength;
			// Shrinking the limit cuts the stored text, but raising it later does not bring back
			// the removed characters.
			this.setText(this._text);	// cut text to new maxLength
		}

		// ===========password===================
		private boolean _isPassword = false;
		public boolean isPassword() {
			return _isPassword;
		}
		public void setPassword(boolean isPassword) {
			this._isPassword = isPassword;
		}

		// ============ cloning =============
		@Override
		public PlainTextData cloneObject() {
			PlainTextData res = (PlainTextData) super.cloneObject();
			// The text is copied into a new String so the clone does not share a mutable
			// CharSequence with the original.
			res._text = new String(this._text.toString());
			return res;
		}
		// ============ toString() =============
		@Override
		public String toString() {
			String s;
			if (this.isPassword()){
				// The mask has one asterisk per character, so only the length of the hidden text
				// shows.
				char[] res = new char[this.getText().length()];
				Arrays.fill(res,PASSWORDCHAR);
				s = new String(res);
			} else{
				s = this.getText().toString();
			}
			return s;
		}


	}
	public static class NumberData extends TextData{

		public NumberData(double value, int precision, boolean sign, boolean readonly ){
			super();
			this.setSign(sign);
			// Precision is set before value, so the initial value is rounded with the requested
			// precision rather than with 0 digits.
			this.setPrecision(precision);
			this.setValue(value);
			this.setReadonly(readonly);
		}
		public NumberData(){
			this(0);
		}
		public NumberData(double value){
			this(value, 0, false);
		}
		public NumberData(int precision, boolean sign){
			this(0, precision, sign);
		}
		public NumberData(double value, int precision, boolean sign){
			this(value, precision, sign, false);
		}
		// ===========value===================
		private double _value = 0;
		public double getValue() {
			return _value;
		}
		public void setValue(double value) {
			// Only the fractional part is rounded to precision digits. For precision 2 and
			// 3.14159, 0.14159*100 = 14.159 rounds to 14, then 14/100 = 0.14, giving 3.14. For
			// -2.567 at precision 1, -5.67 rounds to -6, giving -2.6.
			long iPart = (long)value;
			double fPart = value - iPart;
			fPart = Math.round(fPart*Math.pow(10, this.getPrecision()));
			fPart = fPart/Math.pow(10, this.getPrecision());
			this._value = iPart + fPart;
		}
		// ===========precision===================
		private int _precision = 0;
		public int getPrecision() {
			return _precision;
		}
		public void setPrecision(int precision) {
			// A negative precision is ignored. Lowering the precision re-rounds the stored value,
			// and that lost detail stays lost if precision is raised again.
			if (precision>=0){
				this._precision = precision;
				this.setValue(this._value);
			}
		}
		// ===========sign===================
		private boolean _hasSign = false;
		public boolean hasSign() {
			return _hasSign;
		}
		public void setSign(boolean hasSign) {
			this._hasSign = hasSign;
			this.setValue(this._value);	
		}

		// ============ cloning =============
		@Override
		public NumberData cloneObject() {
			NumberData res = (NumberData) super.cloneObject();
			return res;
		}
		@Override
		public int compareTo(TextData text) {
			// Two NumberData compare by numeric value, so 10 sorts after 9. Any other pairing
			// falls back to text order.
			return text instanceof NumberData? Double.compare(this.getValue(), ((NumberData)text).getValue() )  : super.compareTo(text);
		}

		// ============ toString() =============
		@Override
		public String toString() {
			// The output has at most precision fraction digits, no grouping, and '.' as the
			// separator in every locale. Trailing zeros are dropped, so 1234.5 at precision 2
			// prints "1234.5".
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(this._precision);
			df.setDecimalSeparatorAlwaysShown(false);
			df.setGroupingUsed(false);
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
			dfs.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(dfs);
			return df.format(this.getValue());
		}
	}
	public static class ListData extends TextData{

		public ListData(Collection<? extends CharSequence> items, int currentItem, boolean readonly){
			// Items are added first so the requested index can be checked against them. Adding to
			// an empty selection moves the current item to the last item, and an out-of-range
			// currentItem leaves it there. For example, [a, b, c] with index 5 or -1 selects "c".
			if (items != null)this.addRange(items);
			this.setCurrentItem(currentItem);
			this.setReadonly(readonly);
		}
		public ListData(){
			this(null, -1);
		}
		public ListData(Collection<? extends CharSequence> items, int currentItem){
			this(items, currentItem, false);
		}


		// ===========items===================
		private ArrayList<CharSequence> _items = new ArrayList<CharSequence>();
		public void insertItem(int index, CharSequence item){
			this._items.add(index, item);
			correctCurrentItem();
		}
		public void addItem(CharSequence item){
			insertItem(getCount(), item);
		}
		public void insertRange(int index, Collection<? extends CharSequence> collection){
			this._items.addAll(index, collection);
			correctCurrentItem();
		}
		public void addRange(Collection<? extends CharSequence> collection){
			this.insertRange(this.getCount(), collection);
		}    
		public void removeAt(int index){
			this._items.remove(index);
			correctCurrentItem();
		}    
		public void clear(){
			this._items.clear();
			correctCurrentItem();
		}    
		public int getCount(){
			return this._items.size();
		}    
		public CharSequence getItem(int index){
			return this._items.get(index);
		}    
		public Collection<? extends CharSequence> getItems(){
			// Returns a view backed by the internal list, not a copy.
			return this._items.subList(0, this.getCount());
		}    

		// ===========currentItem===================
		private int _currentItem = -1;
		public void setCurrentItem(int currentItem){
			// Out-of-range indexes are silently ignored, which keeps the previous selection.
			if(currentItem>=0 && currentItem<this.getCount()){
				this._currentItem = currentItem;
			}
		}
		public void setCurrentItem(CharSequence item){
			// An item that is not in the list (checked with equals) selects index 0 when the list
			// has items.
			this.setCurrentItem(Math.max(0,this._items.indexOf(item)));
		}
		public int getCurrentItem(){
			return this._currentItem;
		}
		public CharSequence getCurrentValue(){
			return (this._currentItem > -1)? this._items.get(this._currentItem):null;
		}

		/**
		 * The index is repaired only when it falls out of range: it moves to the last item, or to
		 * -1 when the list is empty. Inserting before the current index does not shift it, so the
		 * selection can end up on a different item.
		 */
		protected void correctCurrentItem(){
			if (this._currentItem < 0 || this._currentItem >= this.getCount()){
				this._currentItem = this._items.size() - 1;
			}
		}
		// ============ cloning =============
		@SuppressWarnings("unchecked")
		@Override
		public ListData cloneObject() {
			ListData res = (ListData) super.cloneObject();
			// The clone gets its own list so edits to one object do not affect the other. The item
			// objects themselves are still shared. The copied current index stays valid because
			// the clone holds the same number of items.
			res._items = new ArrayList<CharSequence>();
			res.addRange(this._items);
			return res;
		}

		// ============ toString() =============
		@Override
		public String toString() {
			// Renders an empty string when nothing is selected.
			return (this._currentItem < 0 || this._currentItem >= this._items.size())? "":this._items.get(this._currentItem).toString();
		}


	}

	public static class DateTimeData extends TextData{

		public DateTimeData( Calendar value, boolean twoDigitsYear, boolean showTime, boolean showDate, boolean readonly){
			super();
			this.setTwoDigitsYear(twoDigitsYear);
			this.setShowTime(showTime);
			this.setShowDate(showDate);
			// setValue ignores null, so a null argument keeps the Calendar.getInstance() created
			// at field initialisation.
			this.setValue(value);
			this.setReadonly(readonly);
		}
		public DateTimeData(){
			this(null);
		}
		public DateTimeData(Calendar calendar){
			this(calendar, false, true, true, false);
		}
		// ===========value===================
		private Calendar _value = Calendar.getInstance();
		public Calendar getValue() {
			return _value;
		}
		public void setValue(Calendar value) {
			if (value!=null){
				this._value = value;
			}
		}
		// ===========twoDigitYear===================
		private boolean _twoDigitsYear = false;
		public boolean isTwoDigitsYear() {
			return _twoDigitsYear;
		}
		public void setTwoDigitsYear(boolean twoDigitsYear) {
			this._twoDigitsYear = twoDigitsYear;
		}
		// ===========showTime===================
		private boolean _showTime = true;
		public boolean showTime() {
			return _showTime;
		}
		// ===========showDate===================
		private boolean _showDate = true;
		public boolean showDate() {
			return _showDate;
		}
		// ===========altMode===================
		private boolean _altMode = true;
		public boolean altMode() {
			return _altMode;
		}
		public void setAltMode(boolean altMode){
			this._altMode = altMode;
		}
		
		public void setShowTime(boolean showTime) {
			this._showTime = showTime;
		}
		public void setShowDate(boolean showDate) {
			this._showDate = showDate;
		}

		// ============ cloning =============
		@Override
		public DateTimeData cloneObject() {
			DateTimeData res = (DateTimeData) super.cloneObject();
			// Calendar is mutable, so the clone gets its own copy of it.
			res._value = (Calendar) this._value.clone();
			return res;
		}
		@Override
		public int compareTo(TextData text) {
			// Two DateTimeData compare by calendar time; any other pairing falls back to text
			// order.
			return text instanceof DateTimeData ? this.getValue().compareTo( ((DateTimeData)text).getValue()) : super.compareTo(text);
		}
		// ============ toString() =============
		@Override
		public String toString() {
			// The pattern is built from up to three pieces. The date adds "dd.MM.yy", followed by
			// another "yy" unless two-digit years are on, giving "dd.MM.yyyy". The time adds "
			// kk:mm". With both shown the pattern is "dd.MM.yyyy kk:mm". With only time shown it
			// keeps its leading space.
			return DateFormat.format(
					String.format("%s%s%s",
							this.showDate()?"dd.MM.yy":"",
									this.showDate() && this.isTwoDigitsYear()?"":this.showDate()?"yy":"",
											this.showTime()?" kk:mm":""), this._value).toString();
		}

	}
}
