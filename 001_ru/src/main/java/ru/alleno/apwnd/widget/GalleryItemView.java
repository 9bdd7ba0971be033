/*
 * Builds a gallery tile: a cropped picture fills a bordered frame, a title band runs across the
 * top, and at the bottom a pop-up line sits above a row of left- and right-aligned texts. Each
 * text lives in an inner TextView that keeps the untruncated string and, on every layout pass,
 * cuts it to a row limit with an ending ellipsis. Callers either use the setters directly or
 * register the property-change listeners built at construction, which act on "BackgroundColor",
 * "MaxRow" and "Font" events.
 */
package ru.alleno.apwnd.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.events.IndexedPropertyChangeListener;
import ru.alleno.apwnd.system.SystemInfo;

public class GalleryItemView extends FrameLayout implements Checkable
{
    /**
     * Backs the Checkable methods and is read nowhere else in the class.
     */
    private boolean mChecked;

    public static final int BORDER_COLOR = Color.parseColor("#7FC1F1");

    public static final int BACKGROUND_COLOR_TITLE = Color.parseColor("#7FC1F1");
    public static final int BACKGROUND_COLOR_POP_UP = Color.parseColor("#A5FF7F");

    /**
     * Border stroke width and padding in pixels. It is static, so each constructor overwrites it
     * with SystemInfo.convertToPixels(context, 0.5, "xmm"), and every instance uses the latest
     * value, including later setBorderColor calls on older tiles.
     */
    public static int MM_IN_PIXELS = 2;

    /**
     * Last value passed to setIsVisibilityContent, false until then.
     */
    private boolean _isVisibilityContent;

	public ImageView _pictureView = null;
	public TextViewMultilineEllipse _textViewTitle = null;
	public TextViewMultilineEllipse _textViewLeft = null;
	public TextViewMultilineEllipse _textViewRight = null;
	public TextViewMultilineEllipse _textViewPopUp = null;

	FrameLayout _frameLayoutTitle = null;
	FrameLayout _frameLayoutBattom = null;
	LinearLayout _linearLayoutBattom = null;

	GradientDrawable _border = null;
	
	
	public GalleryItemView(Context context) 
	{
		super(context);
		
        MM_IN_PIXELS = SystemInfo.convertToPixels(context, (float)0.5, "xmm");
		
		// CENTER_CROP scales the image to cover the whole tile and crops the overflow, because the
		// picture is given FILL_PARENT on both axes below.
		_pictureView = new ImageView(context);		
		_pictureView.setDrawingCacheEnabled(true);		
		_pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_pictureView.setAdjustViewBounds(true);
		
		_textViewTitle = new TextViewMultilineEllipse(context);
		_textViewLeft = new TextViewMultilineEllipse(context);
		_textViewRight = new TextViewMultilineEllipse(context);
		_textViewPopUp = new TextViewMultilineEllipse(context);
		_linearLayoutBattom = new LinearLayout(context);
		_frameLayoutTitle = new FrameLayout(context);
		_frameLayoutBattom = new FrameLayout(context);
				
		_pictureView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));		
		_frameLayoutTitle.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		_frameLayoutTitle.setBackgroundColor(BACKGROUND_COLOR_TITLE);

		// The bottom stack is a vertical LinearLayout pinned to the bottom edge. The pop-up is
		// added first and the left/right row second, so the pop-up sits just above that row.
		_linearLayoutBattom.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		_linearLayoutBattom.setOrientation(LinearLayout.VERTICAL);

		_frameLayoutBattom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_frameLayoutBattom.setBackgroundColor(BACKGROUND_COLOR_TITLE);
		
		_textViewTitle.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_textViewTitle.setGravity(Gravity.CENTER);
		_textViewTitle.setTextColor(Color.BLACK);
		
		_textViewLeft.setTextColor(Color.BLACK);
		_textViewRight.setTextColor(Color.BLACK);
		
		_textViewPopUp.setTextColor(Color.BLACK);
		
		// Left and right texts share one FrameLayout and both fill its width, so only their
		// gravity places one text at the left edge and the other at the right.
		_textViewLeft.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		_textViewRight.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT ));
		
		_textViewLeft.setGravity(Gravity.LEFT);
		_textViewRight.setGravity(Gravity.RIGHT);
		
		// The third argument is the LinearLayout weight. The pop-up starts INVISIBLE rather than
		// GONE, so it keeps its height in the stack even with no text.
		_textViewPopUp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F));
		_textViewPopUp.setBackgroundColor(BACKGROUND_COLOR_POP_UP);
		_textViewPopUp.setGravity(Gravity.CENTER);
		_textViewPopUp.setVisibility(View.INVISIBLE);
		
		_frameLayoutTitle.addView(_textViewTitle);
		
		_frameLayoutBattom.addView(_textViewLeft);
		_frameLayoutBattom.addView(_textViewRight);
		
		_linearLayoutBattom.addView(_textViewPopUp);
		_linearLayoutBattom.addView(_frameLayoutBattom);
		
		// The order added sets the drawing order: picture at the back, then the title band, then
		// the bottom stack on top.
		addView(_pictureView);
		addView(_frameLayoutTitle);
		addView(_linearLayoutBattom);
		
		
		// Transparent fill with only a stroke, used as the tile background. Padding equal to the
		// stroke width keeps the children inside the stroke.
		_border = new GradientDrawable();
        _border.setColor(0x00000000);
        _border.setStroke(MM_IN_PIXELS,  BORDER_COLOR);
    
        setBackgroundDrawable(_border);
        
        setPadding(MM_IN_PIXELS, MM_IN_PIXELS, MM_IN_PIXELS, MM_IN_PIXELS);
		
		initPropertyChanges();
	}

	public void setChecked(boolean checked){
		mChecked = checked;
	}

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    public void toggle(){
		setChecked(!mChecked);
	}

	private PropertyChangeListener propertyChangeTitleText;
	private PropertyChangeListener propertyChangePopupText;
	private PropertyChangeListener propertyChangeLeftText;
	private PropertyChangeListener propertyChangeRightText;
	private PropertyChangeListener propertyChangeBorderColor;
	/**
	 * Builds the five listeners that the getters below return, numbered 0 to 4 in creation order.
	 * Each one casts getNewValue, so a non-Integer colour throws ClassCastException and a null one
	 * throws NullPointerException on unboxing. Unrecognised property names are ignored, and the
	 * pop-up, left and right listeners also ignore "MaxRow".
	 */
	private void initPropertyChanges()
	{
		 this.propertyChangeTitleText = new IndexedPropertyChangeListener(0)
	        {
				@Override
	            public void propertyChange(PropertyChangeEvent evt)
	            {
	                if (evt.getPropertyName().equals("BackgroundColor"))
	                	GalleryItemView.this.setTitleBackgroundColor((Integer)evt.getNewValue());
	                else
	                if (evt.getPropertyName().equals("MaxRow"))
	                	GalleryItemView.this.setTitleMaxRow((Integer)evt.getNewValue());
	                else
	                if (evt.getPropertyName().equals("Font"))
	                	GalleryItemView.this.setTitleFont((Font)evt.getNewValue());
	            }
	        };
	        
	        this.propertyChangePopupText = new IndexedPropertyChangeListener(1)
	        {
	            @Override
	            public void propertyChange(PropertyChangeEvent evt)
	            {
	                if (evt.getPropertyName().equals("BackgroundColor"))
	                	GalleryItemView.this.setPopUpBackgroundColor((Integer)evt.getNewValue());
	                else
	                if (evt.getPropertyName().equals("MaxRow"))
	                	return;
	                else
	                if (evt.getPropertyName().equals("Font"))
	                	GalleryItemView.this.setPopUpFont((Font)evt.getNewValue());
	            }
	        }; 
	        
	        this.propertyChangeLeftText = new IndexedPropertyChangeListener(2)
	        {
	            @Override
	            public void propertyChange(PropertyChangeEvent evt)
	            {
	                if (evt.getPropertyName().equals("BackgroundColor"))
	                	GalleryItemView.this.setBottomTextColor((Integer)evt.getNewValue());
	                else
	                if (evt.getPropertyName().equals("MaxRow"))
	                	return;
	                else
	                if (evt.getPropertyName().equals("Font"))
	                	GalleryItemView.this.setLeftFont((Font)evt.getNewValue());
	            }
	        }; 
	        
	        this.propertyChangeRightText = new IndexedPropertyChangeListener(3)
	        {
	            @Override
	            public void propertyChange(PropertyChangeEvent evt)
	            {
	                if (evt.getPropertyName().equals("BackgroundColor"))
	                	GalleryItemView.this.setBottomTextColor((Integer)evt.getNewValue());
	                else
	                if (evt.getPropertyName().equals("MaxRow"))
	                	return;
	                else
	                if (evt.getPropertyName().equals("Font"))
	                	GalleryItemView.this.setRightFont((Font)evt.getNewValue());
	            }
	        };  
	        
	        
	        // Ignores the property name: any event sets the border stroke colour to the new value.
	        this.propertyChangeBorderColor = new IndexedPropertyChangeListener(4)
	        {
	            @Override
	            public void propertyChange(PropertyChangeEvent evt)
	            {
	            	GalleryItemView.this.setBorderColor((Integer)evt.getNewValue());	
	            }
	        };  
	}

	public ImageView getPictureView(){
		return _pictureView;
	}
	
	/**
	 * Passes null through each setter, which also hides the pop-up and lets onTextChanged reset
	 * every stored full text to empty.
	 */
	public void ClearData(){
		setTitleText(null);
		setLeftText(null);
		setRightText(null);
		setPopUpText(null);
	}
	
	/**
	 * Showing restores visibility but not text, and the pop-up appears only if its fullText is
	 * non-empty. Hiding calls setText(null), which also empties fullText through onTextChanged.
	 * After a hide followed by a show, the texts stay blank and the pop-up stays invisible until
	 * new text is set.
	 */
	public void setIsVisibilityContent(boolean isVisibilityContent){
		
		this._isVisibilityContent = isVisibilityContent;
		
		if (this._isVisibilityContent)
		{
			this._pictureView.setVisibility(View.VISIBLE);
			this._textViewTitle.setVisibility(View.VISIBLE);
			this._textViewLeft.setVisibility(View.VISIBLE);	
			this._textViewRight.setVisibility(View.VISIBLE);	
			this._textViewPopUp.setVisibility(TextUtils.isEmpty(this._textViewPopUp.fullText) ? View.INVISIBLE : View.VISIBLE);	
		}
		else
		{
			this._pictureView.setVisibility(View.INVISIBLE);
			
			this._textViewTitle.setText(null);
			this._textViewLeft.setText(null);
			this._textViewRight.setText(null);
			this._textViewPopUp.setText(null);
			
			this._textViewTitle.setVisibility(View.INVISIBLE);
			this._textViewPopUp.setVisibility(View.INVISIBLE);
			this._textViewLeft.setVisibility(View.INVISIBLE);
			this._textViewRight.setVisibility(View.INVISIBLE);
		}		
	}
	
	public TextView getTextViewTitle() {
		return _textViewTitle;
	}

	public TextView getTextViewLeft() {
		return _textViewLeft;
	}

	public TextView getTextViewRight() {
		return _textViewRight;
	}

	public TextView getTextViewPopUp() {
		return _textViewPopUp;
	}

	public boolean getIsVisibilityContent()
	{
		return this._isVisibilityContent;
	}

	/**
	 * Replaces the stroke on the shared border drawable, using the current static MM_IN_PIXELS as
	 * its width.
	 */
	public void setBorderColor(int color){
	    _border.setStroke(MM_IN_PIXELS, color);
	}
	
	public void setTitleText(String text){
		_textViewTitle.setText(text);
	}
	
	public void setTitleBackgroundColor(int color2){
		_frameLayoutTitle.setBackgroundColor(color2);
	}
	
	public void setTitleTextColor(int color){
		_textViewTitle.setTextColor(color);
	}
	
	public void setTitleFont(Font font){
		_textViewTitle.setFont(font);
	}
	
	/**
	 * This caps the value at 3 and setMaxRow raises anything below 1 to 1, so the title shows 1 to
	 * 3 rows: 5 becomes 3 and 0 becomes 1.
	 */
	public void setTitleMaxRow(int maxRow){
		_textViewTitle.setMaxRow(maxRow > 3 ? 3 : maxRow);
	}
	
	public void setLeftText(String text){
		_textViewLeft.setText(text);
	}
	
	public void setLeftFont(Font font){
		_textViewLeft.setFont(font);
	}
		
	public void setRightText(String text){
		_textViewRight.setText(text);
	}
	
	public void setRightFont(Font font){
		_textViewRight.setFont(font);
	}
	
	public void setBottomBackgroundColor(int color)
	{
		_frameLayoutBattom.setBackgroundColor(color);
	}
	
	public void setBottomTextColor(int color)
	{
		_textViewLeft.setTextColor(color);
		_textViewRight.setTextColor(color);
	}
	
	public void setPopUpFont(Font font){
		_textViewPopUp.setFont(font);
	}
	
	public void setPopUpBackgroundColor(int color)
	{
		_textViewPopUp.setBackgroundColor(color);
	}
	
	/**
	 * Visibility follows the text: null or "" hides the pop-up while keeping its space, and
	 * anything else shows it.
	 */
	public void setPopUpText(String text)
	{
		_textViewPopUp.setText(text);
		
		if (text == null || text.equals(""))
			_textViewPopUp.setVisibility(View.INVISIBLE);
		else
			_textViewPopUp.setVisibility(View.VISIBLE);
	}
	
	public void setPopUpTextColor(int color)
	{
		_textViewPopUp.setTextColor(color);
	}

	public PropertyChangeListener getPropertyChangeTitleText() {
		return propertyChangeTitleText;
	}

	public PropertyChangeListener getPropertyChangePopupText() {
		return propertyChangePopupText;
	}

	public PropertyChangeListener getPropertyChangeLeftText() {
		return propertyChangeLeftText;
	}

	public PropertyChangeListener getPropertyChangeRightText() {
		return propertyChangeRightText;
	}
	

	public PropertyChangeListener getPropertyChangeBorderColor() {
		return propertyChangeBorderColor;
	}
	
	
	/**
	 * TextView that keeps the caller's untruncated text in fullText and, after every layout,
	 * displays a copy cut to at most getMaxRow lines with an ellipsis at the end.
	 */
	private class TextViewMultilineEllipse extends TextView
	{
		
		/**
		 * Set while invalidateText writes the truncated copy, so onTextChanged does not overwrite
		 * fullText with it.
		 */
		private boolean isInternalNewText = false;
		private String fullText = "";
		
		public TextViewMultilineEllipse(Context context) {
			super(context);
			// Calls super directly because this class turns setEllipsize into a no-op. Built-in
			// ellipsizing stays off, so only invalidateText shortens the text.
			super.setEllipsize(null);
			setSingleLine(false);
			
			// _maxRow already holds 1 here, because field initializers run after super returns and
			// before the rest of the constructor.
			setMaxRow(_maxRow);
		}
		
		/**
		 * Lays fullText out at the content width (view width minus horizontal padding). If the
		 * layout needs more lines than getMaxRow, the text is kept up to the start of the last
		 * allowed line and the rest is ellipsized into one line width. For example, with 2 rows
		 * and a 4-line layout whose second line starts at index 20, the first 20 characters stay
		 * and the remainder is squeezed into one line. Otherwise the whole text is ellipsized
		 * against rows times width.
		 */
		protected void invalidateText()
	    {
			if (!isInternalNewText){
				isInternalNewText = true;

				String text = fullText;
						
				StaticLayout staticLayout = createStaticLayout(text);
				if (staticLayout.getLineCount() > getMaxRow()){
					
					int beginLineCharIndex = staticLayout.getLineStart(getMaxRow() - 1);
					text = fullText.substring(0, beginLineCharIndex);
					
					text += TextUtils.ellipsize(fullText.substring(beginLineCharIndex), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END).toString();
					
				}
				else
					text = TextUtils.ellipsize(fullText, getPaint(),  getMaxRow()*(getWidth() - getPaddingLeft() - getPaddingRight()), TextUtils.TruncateAt.END).toString();
				

				setText(text);
				
				isInternalNewText = false;
			}
		}
		
		/**
		 * Keeps existing spans when the text is already Spannable and not truncated, so font styling lands on the
		 * current text.
		 */
		protected void appplyFontToView(Font f){
			
			Spannable text;
			if (getText() instanceof Spannable && getText().toString().equals(fullText))
				text = (Spannable)getText();
			else
				text = new SpannableString(fullText);
			
			// With a font, the typeface and pixel size come from it (its base size converted from
			// its unit through the display metrics) and it applies its spans. With null, the
			// default typeface is used at 6 points with no spans.
			if (f !=null){
				
				setTypeface(f.getTypeface());
				
			    setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(f.getFontSizeUnit(), (float)f.getFontSizeBase(), SystemInfo.getDisplayMetrics(getContext())));

				f.fillSpannable((Spannable)text);
				
			}
			else{
			 
				setTypeface(null);
				
				setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(getContext())));		    	
			}
			
			// This setText goes through onTextChanged with the guard off, so fullText is
			// reassigned from the text set here.
			setText(text, BufferType.EDITABLE);

		}
		
		public void setFont(Font f)
		{
			appplyFontToView(f);
		}
		
	    private int _maxRow = 1;
	    
	    /**
	     * Values below 1 become 1. TextView's maxLines is also set so the measured height matches
	     * the row limit.
	     */
	    public void setMaxRow(int value)
	    {
	        _maxRow = value < 1 ? 1 : value;
	        setMaxLines(_maxRow);
	    }
	    
	    public int getMaxRow()
	    {
	        return _maxRow;
	    }
		
		/**
		 * Records every outside setText as the new full text, while the guard skips writes made by
		 * invalidateText.
		 */
		@Override
	    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
	    {
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
			 
			if (!isInternalNewText)
				fullText = text.toString();
		}
		
		/**
		 * Truncation runs after layout because it needs the final width.
		 */
		@Override
	    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
		{
			super.onLayout(changed, left, top, right, bottom);
			invalidateText();
		}
		
		/**
		 * Left empty so callers cannot switch on TextView's own ellipsizing alongside
		 * invalidateText.
		 */
		@Override
	    public void setEllipsize(TextUtils.TruncateAt where) {}
		
		/**
		 * Uses line spacing multiplier 1, no extra spacing and no font padding, at the content
		 * width. It serves only to count lines and find where they start.
		 */
		private StaticLayout createStaticLayout(String text)
		{
			return new StaticLayout(text, getPaint(),
	                getWidth() - getPaddingLeft() - getPaddingRight(),
	                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

		}
	}
}
