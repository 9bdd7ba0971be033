/*
 * Titled box widget: a vertical LinearLayout stacks a custom-drawn TitleView header over an
 * ExactLayout content area, on a drawable background. Title text and font changes both go through
 * applyTitleFont, which sets the typeface, the size in pixels and a span-filled copy of the text.
 * The selected flag is merged into the drawable state, so state-list backgrounds react to it.
 * TitleView paints its own background drawables and text, and takes its height from the font
 * metrics plus the drawable paddings. It also adds a custom empty-text state when it has no title.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.system.Drawables;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.widget.ExactLayout;

public class GroupBox extends FrameLayout {
    
    /**
     * Opaque white; onDraw also uses it as the fallback when the colour list has no entry for the
     * current state.
     */
    public static final int DEFAULTTEXTCOLOR = 0xFFFFFFFF;
    /**
     * Title size in points when no Font is set; at an xdpi of 160 it is 4.8 * 160 / 72, about 10.7
     * px.
     */
    private static final float DEFAULTTEXTSIZE_PT = 4.8f;

    private TitleView _title;
    private ExactLayout _content;
    private Font _titleFont = null;
    
    private boolean _isSelected = false;
    
    private ViewMeasures _measures = new ViewMeasures(this);
    
    public ViewMeasures getMeasures(){
      return _measures;
    }

    public GroupBox(Context context) {
        this(context, 0, 0, 0, 0);
    }
    
    public GroupBox(Context context, int x, int y, int width, int height) {
        super(context);
        
        _measures.setMeasures(x, y, width, height);
        
        init();
    }
    
    /**
     * The title and content views must exist before setTitleBackgroundDrawable runs, because it
     * writes straight into _title.
     */
    protected void init(){
        setPadding(0, 0, 0, 0);
        
        _title = new TitleView(getContext());
        _title.setPadding(0, 0, 0, 0);
        
        _content = new ExactLayout(getContext());
        
        LinearLayout lf = new LinearLayout(getContext());
        lf.setOrientation(LinearLayout.VERTICAL);
        lf.addView(_title, 
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lf.addView(_content, 
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        setTitleBackgroundDrawable(
            Drawables.getDrawable(
                getContext(), getResources(), Drawables.DrawableId.groupbox_title_text_background
            ),
            getResources().getDrawable(R.drawable.groupbox_title_frame_background)
        );
        setBackgroundResource(R.drawable.groupbox_background);
        
        addView(lf, 
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public CharSequence getTitle(){
        return _title.getText();
    }
    
    /**
     * The font is applied again because applyTitleFont rebuilds the displayed text from the new
     * title.
     */
    public void setTitle(CharSequence title){
        _title.setText(title);
        
        applyTitleFont();
    }
    
    public boolean getSelected() {
        return _isSelected;
    }
    
    @Override 
    public void setSelected(boolean value) {
        // The flag is stored before the super call, because super.setSelected refreshes the
        // drawable state, and onCreateDrawableState reads this flag.
        _isSelected = value;
        
        super.setSelected(_isSelected);
    }
    
    private static final int[] SELECTED_STATE_SET = {
        android.R.attr.state_selected};
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Extra slots are reserved because mergeDrawableStates needs free room in the array for
        // the selected state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
        if (_isSelected) {    
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }
        
        return drawableState;
    }
    
    public ExactLayout getContent(){
        return _content;
    }
    
    public void setTitleBackgroundDrawable(Drawable textDrawable, Drawable frameDrawable) {
        _title.setPadding(0,0,0,0);        
        _title.setTextDrawable(textDrawable);
    }
    
    public void setTitleBackgroundResource(int textResId, int frameResId){
        Resources resources = getContext().getResources();
        // newDrawable makes a separate instance, so later bounds or state changes do not affect
        // other users of the same resource.
        setTitleBackgroundDrawable(
            resources.getDrawable(textResId).getConstantState().newDrawable(),
            resources.getDrawable(frameResId).getConstantState().newDrawable()                
        );
    }

    public void setTitleBackgroundColor(int color){
        setTitleBackgroundDrawable(new ColorDrawable(color), null);
    }

    public void setContentBackgroundDrawable(Drawable d){
        _content.setPadding(0,0,0,0);        
        _content.setBackgroundDrawable(d);        
    }
    
    public void setContentBackgroundResource(int resId){
        _content.setPadding(0,0,0,0);        
        _content.setBackgroundResource(resId);
    }
    
    public void setContentBackgroundColor(int color){
        _content.setPadding(0,0,0,0);        
        _content.setBackgroundColor(color);
    }
    
    public void setTitleTextColor(int color){
        _title.setTextColor(color);
    }

    public void setTitleTextColor(ColorStateList colors){
        _title.setTextColor(colors);
    }
    
    public Font getFont() {
        return _titleFont;
    }
    
    public void setFont(Font value) {
        _titleFont = value;        
        applyTitleFont();
    }
    
    /**
     * With a font, the size goes through applyDimension into pixels and the font fills spans on a
     * fresh copy of the title. Without one, the typeface is reset, the size falls back to
     * DEFAULTTEXTSIZE_PT, and the plain string replaces any spans.
     */
    private void applyTitleFont() {
        if (_titleFont != null) {
            _title.setTextTypeface(_titleFont.getTypeface());
            _title.setTextSize(TypedValue.applyDimension(
                _titleFont.getFontSizeUnit(), 
                _titleFont.getFontSizeBase(), 
                SystemInfo.getDisplayMetrics(getContext())
            ));               
            // toString drops the spans from an earlier call, so repeated calls do not stack spans.
            Spannable spannable = new SpannableString(getTitle().toString());
            _titleFont.fillSpannable(spannable);
            _title.setText(spannable);
        } else {
            _title.setTextTypeface(null);
            _title.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PT,
                DEFAULTTEXTSIZE_PT,
                SystemInfo.getDisplayMetrics(getContext())
            ));
            _title.setText(getTitle().toString());
        }        
    }
    
    @Override
    public void setEnabled(boolean value) {
        // Child views keep their own enabled state, so the value is passed on to the title and
        // content as well.
        super.setEnabled(value);        
        _title.setEnabled(value);
        _content.setEnabled(value);
    }
    
    /**
     * Draws the title straight onto the canvas instead of using a TextView, so backgrounds,
     * clipping and vertical centring are all handled here.
     */
    class TitleView extends View{
        
        private ColorStateList _textColors;
        
        private Drawable _textDrawable = null;
        private Drawable _frameDrawable = null;
        
        private CharSequence _text = "";
        private Paint _textPaint;
        
    public TitleView(Context context) {
            super(context);
            
            _textDrawable = null;
            _frameDrawable = null;
            
            _text = "";
            _textPaint = new Paint();
            _textPaint.setAntiAlias(true);
            // Stays at 15 pixels until applyTitleFont runs; init does not call it, so the size
            // changes only with the first setTitle or setFont.
            setTextSize(15);
            setTextTypeface(null);
            setTextColor(DEFAULTTEXTCOLOR);
            
        }
        
        public CharSequence getText(){
            return _text;
        }
        
        public void setText(CharSequence text){
            _text = text;
            
            refreshDrawableState();
            invalidate();
        }
        
        public Paint getPaint(){
            return _textPaint;
        }
        
        public ColorStateList getTextColors() {
            return _textColors;
        }
        
        public void setTextColor(int color) {
            // Unlike the ColorStateList overload, this does not invalidate, so the new colour
            // appears on the next redraw.
            _textColors = ColorStateList.valueOf(color);
        }
        
        public void setTextColor(ColorStateList colors) {
            if (colors == null) {
                throw new NullPointerException();
            }
     
            _textColors = colors;     
            
            invalidate();
        }
        
        public Typeface getTextTypeface(){
            return _textPaint.getTypeface();
        }

        public void setTextTypeface(Typeface textTypeface){
            _textPaint.setTypeface(textTypeface);
        }
        
        public float getTextSize(){
            return _textPaint.getTextSize();
        }

        /**
         * No layout is requested here; onMeasure reads the paint metrics, so a new height takes
         * effect only at the next measure pass.
         */
        public void setTextSize(float textSize){
            _textPaint.setTextSize(textSize);
        }
        
        public void setTextDrawable(Drawable d) {
            _textDrawable = d;
            invalidate();
        }
        
        public Drawable getTextDrawable() {
            return _textDrawable;
        }
        
        public void setFrameDrawable(Drawable d) {
            _frameDrawable = d;
            invalidate();
        }
        
        public Drawable getFrameDrawable() {
            return _frameDrawable;
        }  
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            // Picks the text colour for the current drawable state, falling back to white.
            _textPaint.setColor(_textColors.getColorForState(getDrawableState(), DEFAULTTEXTCOLOR));
            
            Rect padding = prepareDrawables();
            if (_textDrawable != null) {
                _textDrawable.draw(canvas);
            }
            
            if (_frameDrawable != null) {
                _frameDrawable.draw(canvas);
            }        
        
            // Clipping to the area inside the drawable padding keeps a long title from painting
            // over the frame edges.
            canvas.clipRect(padding.left, padding.top,
                    getWidth() - padding.right - 1, getHeight() - padding.bottom);        
        
            canvas.translate(padding.left, padding.top);
            
            if (_text != null){
                float xPaddDelta = 0;
                Paint.FontMetrics metrics = _textPaint.getFontMetrics();
                float pTop = Math.abs(metrics.top);
                float pHeight = Math.abs(metrics.bottom) + pTop; 
                // Centres the glyph box vertically: with top -20, bottom 5 and a height of 40,
                // pHeight is 25 and the baseline is at 20 + 7.5 = 27.5, measured after the
                // translation by padding.top.
                float yPaddDelta = pTop + (getHeight() - pHeight) / 2; 
                canvas.drawText(_text.toString(), xPaddDelta, yPaddDelta, _textPaint);
            }
                
        }
        
        /**
         * The text drawable covers the whole view, and the frame drawable starts where the text
         * area ends. The combined padding takes its left side from the text drawable and, for the
         * other sides, the larger value of the two. onMeasure and onDraw both call this, so the
         * bounds are current in both.
         */
        private Rect prepareDrawables() {
            Rect textRect = new Rect(0, 0, 0, 0);
            Rect frameRect = new Rect(0, 0, 0, 0);         
            if (_textDrawable != null) {
                if (_textDrawable.isStateful()) {
                    _textDrawable.setState(getDrawableState());
                }        
        
                _textDrawable.setBounds(0, 0, getWidth(), getHeight());
                _textDrawable.getPadding(textRect);
            }
            
            if (_frameDrawable != null) {

                if (_frameDrawable.isStateful()) {
                    _frameDrawable.setState(getDrawableState());
                }        
        
                _frameDrawable.setBounds(getTextAreaRight(textRect), 0, getWidth(), getHeight());
                _frameDrawable.getPadding(frameRect);
            }        
        
            Rect rect = new Rect(
                    textRect.left, 
                    Math.max(textRect.top, frameRect.top), 
                    Math.max(textRect.right, frameRect.right), 
                    Math.max(textRect.bottom, frameRect.bottom)
            );
        
            return rect;
        }
        
        /**
         * The text area is the left padding, plus the text width, plus the right padding, capped
         * so the frame drawable keeps its minimum width. For padding 4 and 4, text 50, view 200
         * and frame minimum 30, that is min(58, 170) = 58. An empty title instead uses the text
         * drawable's minimum width minus one.
         */
        private int getTextAreaRight(Rect rect) {
            int textWidth = rect.left 
                        + (_text != null ? (int)getPaint().measureText(_text.toString()) : 0)
                        + rect.right;
                
            
            int minFrameWidth = _frameDrawable != null ? _frameDrawable.getMinimumWidth() : 0;
                    
            return getText() != null && getText().length() > 0 
                    ? Math.min(textWidth, getWidth() - minFrameWidth)
                    : _textDrawable.getMinimumWidth() - 1; 
        }
        
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            
            // One slot is reserved for the custom empty-text state; setText calls
            // refreshDrawableState, so the state follows the current title.
            final int[] res = super.onCreateDrawableState(extraSpace + 1);
        
            int index = res.length - 1;
            
            if (getText() == null || getText().length() == 0) {
                res[index++] = R.attr.state_empty_text;
            }
        
            return res;
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            Paint.FontMetrics metrics = _textPaint.getFontMetrics();
            float pTop = Math.abs(metrics.top);
            float pHeight = Math.abs(metrics.bottom) + pTop; 
        
            Rect paddingRect = prepareDrawables();
            
            int _viewWidth = resolveSize(getMeasuredWidth(), widthMeasureSpec);
            // Height is the font's top-to-bottom span plus view padding, fading edge and drawable
            // padding. For a span of 25, no view padding and drawable padding 3 and 3, that is 31
            // before resolveSize applies the parent's limits.
            int _viewHeight = (int) (pHeight + getPaddingTop()) + getPaddingBottom();
        
            _viewHeight += (isPaddingOffsetRequired() ? (getTopPaddingOffset() + getBottomPaddingOffset()) : 0) 
                        + getVerticalFadingEdgeLength() + paddingRect.top + paddingRect.bottom;

            _viewHeight = resolveSize(_viewHeight, heightMeasureSpec);
        
            setMeasuredDimension(_viewWidth, _viewHeight);
        }       
        
    }
}
