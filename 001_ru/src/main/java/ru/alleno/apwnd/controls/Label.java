/*
 * A TextView that keeps its own alignment, border, selection and font settings on top of the
 * platform view. Every constructor runs Init, so a new label starts borderless, left aligned and
 * on one line. setTextAlign maps the alignment to gravity and single-line mode, and getTextAlign
 * reads it back from gravity and the horizontal-scrolling flag. Text always passes through
 * setText, which turns it into a Spannable so the current Font can add its spans. setFont applies
 * the typeface and size and re-sends the current text.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.system.SystemInfo;

/**
 * Используется для отображения текстовых строк на форме.
 * 
 */
public class Label extends TextView {

	
	/**
	 * When null, applyFont falls back to the default typeface at 6 points.
	 */
	private Font _font = null;
	
	/**
	 * Mirrors the value last passed to setHorizontallyScrolling, so getTextAlign can tell
	 * LEFTNOWRAP from LEFT.
	 */
	private boolean _horizontallyScrolling;
	
	
	/**
	 * Описывает возможные положение текста в метке.
	 * 
	 */
	public enum TextAlign {
		/**
		 * Текст выравнивается по левому краю метки.
		 * 
		 */
		LEFT,

		/**
		 * Текст выравнивается по правому краю метки.
		 * 
		 */
		RIGHT,

		/**
		 * Текст выравнивается посредине метки.
		 * 
		 */
		CENTER,
		
		/**
		 * Left aligned and kept on a single line, set by Init as the default.
		 */
		LEFTNOWRAP
	}

	private boolean _isSelected=false;
	
	/**
	 * Merged into the drawable state while _isSelected is true.
	 */
	private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    private ViewMeasures _measures = new ViewMeasures(this);
		
	public ViewMeasures getMeasures() {
		return _measures;
	}
    
	public Label(Context context) {
		super(context);
		Init() ;

	}
	
	public Label(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init() ;
	}

	public Label(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		Init() ;
	}
	
	/**
	 * Builds a default label, then stores its position and size in _measures.
	 */
	public Label(Context context, int leftVal,int topVal,int width,int height) {
		this(context);
		_measures.setMeasures(leftVal, topVal, width, height);
	}

	
	private void Init() {		
		setBorder(false);
		setTextAlign(TextAlign.LEFTNOWRAP);
	}
	

 @Override
	    public void setBackgroundDrawable(Drawable d) {

	        if (d == null) {
	            super.setBackgroundDrawable(null);
	            return;
	        }
	        // The label_background drawable sits below d, so it shows through any transparent
	        // parts of d. A null d clears the background completely, with no base layer.
	        Drawable[] layers = new Drawable[2];
	        layers[0] = getContext().getResources().getDrawable(R.drawable.label_background);
	        layers[1] = d;

	        LayerDrawable layerDrawable = new LayerDrawable(layers);

	        super.setBackgroundDrawable(layerDrawable);
	    }	
 
 
    public boolean getSelected() {
    	return _isSelected;
    }
    
    @Override
    public void setSelected(boolean selected) {
    	_isSelected = selected;
    	super.setSelected(_isSelected);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for extra slots so that mergeDrawableStates has room for the selected state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
        if (_isSelected) {
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }
        return drawableState;
    }
 
    /**
	 * Устанавливает положение текста в метке.
	 * 
	 * @param value
	 *            Одно из возможных значений положения текста.
	 * 
	 * <br>
	 *            * {@link ru.alleno.apwnd.controls.Label.TextAlign#LEFT TextAlign.LEFT}
	 * <br>
	 *            * {@link ru.alleno.apwnd.controls.Label.TextAlign#RIGHT TextAlign.RIGHT}
	 * <br>
	 *            * {@link ru.alleno.apwnd.controls.Label.TextAlign#CENTER TextAlign.CENTER}
	 * 
	 */
 	public void setTextAlign(TextAlign value){
 		// Switching on a null value throws NullPointerException.
 		switch (value) {
		case CENTER:
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			this.setSingleLine(false);
			break;

		case LEFTNOWRAP:
			setGravity(Gravity.LEFT | Gravity.TOP);
			this.setSingleLine(true);
			break;
		case LEFT:
			setGravity(Gravity.LEFT | Gravity.TOP);
			this.setSingleLine(false);
			break;

		case RIGHT:
			setGravity(Gravity.RIGHT | Gravity.TOP);
			this.setSingleLine(false);
			break;
		default:
			break ;
		}
 		return ;
 	}
 	
 	public TextAlign getTextAlign(){
 		int gravity = this.getGravity();
 		
 		// The order of checks matters. Gravity.LEFT (0x03) and Gravity.RIGHT (0x05) both contain
 		// the CENTER_HORIZONTAL bit (0x01), so testing centre first would report every label as
 		// CENTER. The method returns null when no horizontal bit is set.
 		if((gravity & Gravity.LEFT) == Gravity.LEFT)
 			return getTransformationMethod() instanceof SingleLineTransformationMethod
 					&& _horizontallyScrolling ? TextAlign.LEFTNOWRAP : TextAlign.LEFT;
 		else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
 			return TextAlign.RIGHT;
 		else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL)
 			return TextAlign.CENTER;
 		
 		return null;
 	}
 	
 	@Override
 	public void setHorizontallyScrolling(boolean whether) {
 		// Records the flag only after the platform call, so the mirror matches what TextView
 		// applied.
 		super.setHorizontallyScrolling(whether);
 		_horizontallyScrolling = whether;
 	}
 	
 	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
        // The border is hidden while the label is selected. The rectangle is inset by one pixel so
        // the 1-pixel stroke with 5-pixel corners stays inside the view.
        if (_border  && !_isSelected) {
            Paint gp = new Paint();
            gp.setDither(true);
            gp.setColor(_borderColor);
            gp.setStyle(Paint.Style.STROKE);
            gp.setStrokeWidth(1);
            canvas.drawRoundRect(new RectF(0, 0, getWidth()-1, getHeight()-1), 5, 5, gp);
        }

        int bg_color;
        if(this._border && !this.isEnabled())
        	bg_color = getResources().getColor(R.color.label_disabled);
        else
        	bg_color = getResources().getColor(R.color.label_transparent);
	}
 	
	public boolean getBorder(){
 		return _border;
 	}
	
	/**
	 * invalidate makes onDraw run again, so the border appears or disappears.
	 */
	public void setBorder(boolean value){
		_border = value;		
		invalidate();
	}

    @Override
    public void setText(CharSequence text, BufferType type) {
      Spannable s;
      // Text that is already Spannable keeps its buffer type. Other text is wrapped and sent as
      // SPANNABLE so that the font spans are kept.
      if (text instanceof Spannable) {
        s = (Spannable)text;
      } else {
        // Null text is shown as empty text.
        s = new SpannableString(text == null ? "" : text.toString());
      }
      if (_font != null) {
        _font.fillSpannable(s);
      }
      super.setText(s, text instanceof Spannable ? type : BufferType.SPANNABLE);
    }

    public void setFont(Font font) {
      _font = font;
      applyFont();
    }

    public Font getFont() {
      return _font;
    }

    /**
     * Присоединяет шрифт к виджету
     */
    private void applyFont() {
      Spannable s;
      if (getText() instanceof Spannable) {
        s = (Spannable)getText();
      } else {
        s = new SpannableString(getText().toString());
      }

      if (_font != null) {
        setTypeface(_font.getTypeface());
        
        // The font's base size is converted from its own unit to pixels with the display metrics.
        // The size is then set in pixels, so it is not scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(), SystemInfo.getDisplayMetrics(getContext())));
        
        _font.fillSpannable(s);
      } else {
        setTypeface(null);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(getContext())));
      }
      // Sends the text through the overridden setText, which also applies the font's spans.
      setText(s,BufferType.EDITABLE);
    }

	private boolean _border = false;
	/**
	 * Shared by all labels as the stroke colour of the border.
	 */
	private static int _borderColor = Color.parseColor("#FFBFBFBF");
}
