/*
 * A view that draws one Drawable scaled and scrolled inside its padded area, and dims it when
 * disabled. Scale and scroll live in fields; applyScale and applyImageScroll clamp them and
 * rebuild _drawMatrix, which onDraw applies after clipping to the padded area. Size and padding
 * changes refresh the image bounds and re-clamp the scroll against the new limits. Setting a new
 * image resets the scale to 1 and the scroll to 0. The selected flag is merged into the drawable
 * state, so a stateful image can react to selection.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.security.InvalidParameterException;

import ru.alleno.apwnd.R;

/**
 * Элемент для отображения изображения с масштабированием и прокруткой
 **/
public class PictureBox extends View
{
    // Drawable, используемый для отрисовки изображений.
    private Drawable _image = null;

    // Матрица, используемая для рисования изображения.
    private Matrix _drawMatrix = new Matrix();

    // Масштабирование изображения по X и Y.
    private float _scaleX = 1f;
    private float _scaleY = 1f;

    // Скроллинг изображения по X и Y.
    private float _imageScrollX = 0;
    private float _imageScrollY = 0;

    /**
     * Extra state appended by onCreateDrawableState while _isSelected is true.
     */
    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    private boolean _isSelected = false;

    // Границы
    private ViewMeasures _measures = new ViewMeasures(this);

    @SuppressWarnings("unused")
    public PictureBox(Context context)
    {
        super(context);

        applyScale(1f, 1f);
        applyImageScroll(0f, 0f);
    }

    @SuppressWarnings("unused")
    public PictureBox(Context context, int left, int top, int width, int height)
    {
        this(context);

        _measures.setMeasures(left, top, width, height);
    }

    public ViewMeasures getMeasures()
    {
        return _measures;
    }

    public boolean getSelected()
    {
        return _isSelected;
    }

    public void setSelected(boolean selected)
    {
        // The flag is stored before the super call because View.setSelected refreshes the drawable
        // state, and onCreateDrawableState must already see the new value.
        _isSelected = selected;
        super.setSelected(_isSelected);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        // Passes the view's current state on to a stateful image, such as a selector, so it can
        // switch its appearance.
        if(_image != null && _image.isStateful())
            _image.setState(getDrawableState());
    }

    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Room for SELECTED_STATE_SET is reserved here, because mergeDrawableStates writes into
        // the spare slots of the array it is given.
        int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);

        if(_isSelected)
            drawableState = mergeDrawableStates(drawableState, SELECTED_STATE_SET);

        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(_image != null)
        {
            canvas.save();

            int dX = getScrollX();
            int dY = getScrollY();

            // The canvas is in scrolled coordinates, so the view scroll is added to every edge;
            // the clip keeps the image inside the padding. For example, with width 200, padding 10
            // and scroll 0, the clip runs from x 10 to 190.
            canvas.clipRect(
                    getPaddingLeft() + dX,
                    getPaddingTop() + dY,
                    getRight() + dX - getLeft() - getPaddingRight(),
                    getBottom() + dY - getTop() - getPaddingBottom()
            );

            canvas.translate(getPaddingLeft() + dX, getPaddingTop() + dY);
            // The matrix scales first and then shifts by the negated image scroll, so the image's
            // scroll point lands on the area's top-left corner.
            canvas.concat(_drawMatrix);
            _image.draw(canvas);

            // The disabled overlay is drawn after the image, inside the same clip, so it covers
            // only the image area.
            if(isEnabled() == false)
                canvas.drawColor(getContext().getResources().getColor(R.color.control_disabled));

            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageBounds();
        recalcImageScroll();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        super.setPadding(left, top, right, bottom);
        updateImageBounds();
        recalcImageScroll();
    }

    /**
     * Возвращает ширину изображения
     *
     * @return Ширина изображения
     */
    @SuppressWarnings("unused")
    public int getImageWidth()
    {
        int iW = -1;
        if(_image != null)
            iW = _image.getIntrinsicWidth();

        // A drawable with no intrinsic size, such as a plain color, is stretched to fill the
        // visible area.
        if(iW <= 0)
            iW = getImageAreaWidth(); // Подстраиваемся под видимую рабочую область

        return iW;
    }

    /**
     * Высота изображения
     *
     * @return Высота изображения
     */
    @SuppressWarnings("unused")
    public int getImageHeight()
    {
        int iH = -1;
        if(_image != null)
            iH = _image.getIntrinsicHeight();

        if(iH <= 0)
            iH = getImageAreaHeight(); // Подстраиваемся под визуальную рабочую область

        return iH;
    }

    private void updateImageBounds()
    {
        if(_image != null)
            _image.setBounds(0, 0, getImageWidth(), getImageHeight());
    }

    /**
     * Устанавливает Drawable в качестве изображения в PictureBox.
     * Масштаб и прокрутка при этом сбрасываются.
     *
     * @param d Drawable для установки в качестве изображения. Возможно, null.
     */
    public void setImageDrawable(Drawable d)
    {
        if(_image != d)
        {
            if(_image != null)
            {
                // Detaching the old image stops it from invalidating or scheduling frames on this
                // view.
                _image.setCallback(null);
                unscheduleDrawable(_image);
            }

            // Scale and scroll are reset after the new image is set. The new image starts at
            // scale 1 and scroll 0.
            _image = d;
            applyScale(1f, 1f);
            applyImageScroll(0f, 0f);
            if(_image != null)
            {
                _image.setCallback(this);

                if(_image.isStateful())
                    _image.setState(getDrawableState());

                updateImageBounds();
            }

            invalidate();
        }
    }

    /**
     * Устанавливает Bitmap в качестве изображения в PictureBox.
     *
     * @param bm Bitmap для установки в качестве изображения. Возможно, null.
     * @see #setImageDrawable(Drawable)
     */
    public final void setImageBitmap(Bitmap bm)
    {
        setImageDrawable(bm != null ? new BitmapDrawable(getContext().getResources(), bm) : null);
    }

    /**
     * Возвращает текущий Drawable, установленный в данное представление.
     * @return Объект Drawable или null, если в изображении не установлено.
     */
    @SuppressWarnings("unused")
    public Drawable getDrawable()
    {
        return _image;
    }

    /**
     * Горизонтальный коэффициент масштабирования изображения
     *
     * @return float
     */
    public float getScaleX()
    {
        return _scaleX;
    }

    /**
     * Вертикальный коэффициент масштабирования изображения
     *
     * @return float
     */
    public float getScaleY()
    {
        return _scaleY;
    }

    /**
     * Установка масштабирования изображения
     *
     * @param scaleX коэффициент Ox (должен быть >0)
     * @param scaleY коэффициент Oy (должен быть >0)
     */
    @SuppressWarnings("unused")
    public void setScale(float scaleX, float scaleY)
    {
        // Only positive factors are accepted here; applyScale also floors its arguments at
        // MINIMUM_SCALE for callers that skip this check.
        if(scaleX <= 0 || scaleY <= 0)
            throw new InvalidParameterException("scaleX and scaleY must be a non negative value");

        applyScale(scaleX, scaleY);

        invalidate();
    }

    /**
     * The floor keeps the old-to-new scale ratio in the next applyScale call from dividing by
     * zero.
     */
    private static final float MINIMUM_SCALE = 0.001F;

    protected final void applyScale(float scaleX, float scaleY)
    {
        // The point at the centre of the visible area is kept fixed while zooming. With a 200 by
        // 100 area, scroll (0,0) and scale going from 1 to 2, pX goes from 100 to 200 and the new
        // scroll X becomes 200 − 100 = 100.
        float cX = getImageAreaWidth() * .5f;
        float cY = getImageAreaHeight() * .5f;
        float pX = _imageScrollX + cX;
        float pY = _imageScrollY + cY;

        float oldScaleX = getScaleX();
        float oldScaleY = getScaleY();

        _scaleX = Math.max(PictureBox.MINIMUM_SCALE, scaleX);
        _scaleY = Math.max(PictureBox.MINIMUM_SCALE, scaleY);

        pX *= getScaleX() / oldScaleX;
        pY *= getScaleY() / oldScaleY;

        applyImageScroll(pX - cX, pY - cY);

        updateDrawMatrix();
    }

    public float getImageScrollX()
    {
        // A negative stored scroll means the image is centred; callers see it as 0.
        return Math.max(0, _imageScrollX);
    }

    public float getImageScrollY()
    {
        return Math.max(0, _imageScrollY);
    }

    @SuppressWarnings("unused")
    public void setImageScroll(float px, float py)
    {
        applyImageScroll(px, py);
        invalidate();
    }

    public float getMaxImageScrollX()
    {
        // When there is no image or it has no intrinsic width, the limit is 0, so the horizontal
        // scroll stays at 0.
        float maxX = 0;
        if(_image != null)
        {
            int iW = _image.getIntrinsicWidth();
            if(iW > 0)
            {
                int cW = getImageAreaWidth();
                float sW = iW * _scaleX;
                // This is negative when the scaled image is narrower than the area.
                maxX = sW - cW;
            }
        }

        return maxX;
    }

    @SuppressWarnings("unused")
    public final int getImageAreaWidth()
    {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getImageAreaHeight()
    {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public float getMaxImageScrollY()
    {
        float maxY = 0;
        if(_image != null)
        {
            int iH = _image.getIntrinsicHeight();
            if(iH > 0)
            {
                int cH = getImageAreaHeight();
                float sH = iH * _scaleY;
                maxY = sH - cH;
            }
        }

        return maxY;
    }

    protected final void applyImageScroll(float scrollX, float scrollY)
    {
        float maxX = getMaxImageScrollX();
        // When the image fits inside the area, the scroll is set to half of the negative limit so
        // the image is centred. For example, an image 100 wide at scale 1 in an area 200 wide
        // gives a limit of −100, a scroll of −50, and a 50 pixel margin on each side.
        _imageScrollX = maxX >= 0 ? Math.max(0, Math.min(scrollX, maxX)) : maxX * .5f;

        float maxY = getMaxImageScrollY();
        _imageScrollY = maxY >= 0 ? Math.max(0, Math.min(scrollY, maxY)) : maxY * .5f;

        updateDrawMatrix();
    }

    private void updateDrawMatrix()
    {
        _drawMatrix.setScale(_scaleX, _scaleY);
        _drawMatrix.postTranslate(-_imageScrollX, -_imageScrollY);
    }

    protected void recalcImageScroll()
    {
        // This re-clamps the current scroll after the area or bounds change, without changing the
        // scale.
        applyImageScroll(_imageScrollX, _imageScrollY);
    }
}
