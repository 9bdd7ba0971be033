/*
 * Shows an image, either given as a Drawable or loaded from a file path on first draw. The image
 * can be scaled by code, by fitScale or, when zoomable, by pinch and drag gestures. Changing the
 * image, the size or the resize mode ends in setScale, which derives the vertical factor for the
 * current mode. File images decode into one static bitmap shared by all instances. The drawable
 * that decoded it owns it, and a draw by any other drawable recycles it and decodes its own.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.ClickableEventListener;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.LongClickEventListener;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.system.DiskLruCache;
import ru.alleno.apwnd.wrappers.L9Error;
import ru.alleno.apwnd.wrappers.L9Helper;

public class PictureBox extends ru.alleno.apwnd.controls.PictureBox implements IWrapped
{
	private static final float MIN_SCALE = 0.0001f;

	/**
	 * Single decoded bitmap shared by every PictureBox. _cacheTarget names the ImagePathDrawable
	 * it was decoded for, so at most one file image is held here at a time.
	 */
	private static Bitmap _cache = null;
	private static ImagePathDrawable _cacheTarget = null;
	private static Paint _bitmapPaint = new Paint();

	private long _wrapperPtr;

	private int _resizeMode;

	/**
	 * Изображение масштабируется с сохранением собственных пропорций
	 */
	public static final int RESIZE_MODE_SAVE_IMAGE_ASPECT_RATIO = 1;
	/**
	 * Изображение принимает пропорции области отображения
	 */
	public static final int RESIZE_MODE_SAVE_VIEW_ASPECT_RATIO = 2;

	private GestureDetector _gestureDetector;

	private ScaleGestureDetector _scaleGestureDetector;
	private ImageScaleGestureListener _scaleGestureListener;

	private boolean _zoomable;

	private boolean _transparentBackground;

	public PictureBox(Context context)
	{
		this(context, 0, 0, 0, 0);
	}

	public PictureBox(Context context, int x, int y, int width, int height, String styles)
	{
		this(context, x, y, width, height);

		// Entries are not trimmed: in "Disabled,Border" both match, but in "Disabled, Border" the
		// second entry keeps its leading space and is skipped. Each keyword has an English form
		// and an alternate spelling.
		String[] stylesArr = styles.split(",");

		for (String muStyle : stylesArr)
		{
			if (muStyle.equalsIgnoreCase("Disabled")
					|| muStyle.equalsIgnoreCase("\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d"))
			{
				setEnabled(false);
			}
			else if (muStyle.equalsIgnoreCase("Border")
					|| muStyle.equalsIgnoreCase("\u0420\u0430\u043c\u043a\u0430"))
			{
				setBorder(true);
			}
		}
	}

	public void setBorder(boolean isBorder)
	{
		_border = isBorder;
		if (isBorder) {
			setBackgroundResource(R.drawable.picturebox_background_border);
		} else {
			setBackgroundResource(R.drawable.picturebox_background_default);
		}
	}

	private boolean _border = false;

	/**
	 * Reports the border state last set through setBorder.
	 */
	public boolean hasBorder()
	{
		return _border;
	}

	public void show(boolean value)
	{
		setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	public boolean getDisabled()
	{
		return !isEnabled();
	}

	public void setDisabled(boolean value)
	{
		setEnabled(!value);
	}

	@Override
	public long getWrapperPtr()
	{
		return _wrapperPtr;
	}

	public float getScale()
	{
		return getScaleX();
	}

	/**
	 * The getter returns scale X, so setScale(getScale()) keeps the zoom and only recomputes the
	 * vertical factor for the current mode and image.
	 */
	public void setScale(float value)
	{
		float newScaleX = Math.max(MIN_SCALE, value);
		float newScaleY;

		switch (_resizeMode) {
			case RESIZE_MODE_SAVE_IMAGE_ASPECT_RATIO: {
				newScaleY = value;
				break;
			}
			// View-aspect mode stretches the image to the area's proportions. For a 400×200 area,
			// a 100×100 image and scaleX 4, the formula gives 200·100·4 / (400·100) = 2, so the
			// image is drawn at 400×200.
			case RESIZE_MODE_SAVE_VIEW_ASPECT_RATIO: {
				int areaWidth = getImageAreaWidth();
				int areaHeight = getImageAreaHeight();
				int imageWidth = getImageWidth();
				int imageHeight = getImageHeight();
				// Multiplying by the float scale makes the division a float one, so a zero-sized
				// area or image yields Infinity or NaN rather than an exception.
				float verticalScale0 = areaHeight * imageWidth * newScaleX / (areaWidth * imageHeight);
				newScaleY = Math.max(MIN_SCALE, verticalScale0);
				break;
			}
			default: {
				throw new UnsupportedOperationException("Resize mode " + Integer.toString(_resizeMode) + " is unsupported");
			}
		}

		// NaN comes from a 0/0 above, for example while the area has no size yet; the factor then
		// falls back to 1.
		if (Float.isNaN(newScaleX)) {
			newScaleX = 1.0f;
		}
		if (Float.isNaN(newScaleY)) {
			newScaleY = 1.0f;
		}

		setScale(newScaleX, newScaleY);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		setScale(getScale());
	}

	public final void setImagePath(String imagePath)
	{
		// Building the drawable only reads the file's bounds, and the full decode waits for the
		// first draw. A null path clears the image.
		setImageDrawable(imagePath != null ? new ImagePathDrawable(imagePath) : null);
	}

	public void setResizeMode(int value)
	{
		_resizeMode = value;
		setScale(getScale());
	}

	public int getResizeMode()
	{
		return _resizeMode;
	}

	public boolean isZoomable() {
		return _zoomable;
	}

	public void setZoomable(boolean zoomable) {
		this._zoomable = zoomable;
	}

	/**
	 * Создаёт элемент управления.
	 */
	public PictureBox(Context context, int x, int y, int width, int height)
	{
		super(context, x, y, width, height);

		_bitmapPaint.setAntiAlias(true);

		this._wrapperPtr = 0;

		_resizeMode = RESIZE_MODE_SAVE_IMAGE_ASPECT_RATIO;

		_zoomable = false;

		this._transparentBackground = false;

		// onDown returns true so onTouchEvent reports the down event as handled and the view keeps
		// receiving the rest of the gesture.
		this._gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				EventHelper.NotifyOnPicturePress(getWrapperPtr());

				return true;
			}

			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			// прокрутка
			@Override
			public boolean onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float dx, float dy)
			{
				if (isZoomable()) {
					// dx and dy are the distance since the previous scroll event and are added to
					// the current offset. When the box is not zoomable, the drag is left
					// unhandled.
					setImageScroll(getImageScrollX() + dx, getImageScrollY() + dy);
					return true;
				}
				return false;
			}
		});

		_scaleGestureListener = new ImageScaleGestureListener()
		{
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				// Clearing the flag first means a gesture refused here by a non-zoomable box never
				// blocks taps.
				setNewScaleApplied(false);
				return isZoomable();
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Each event's factor is clamped to the range [0.75, 1.25]. A step reported as 1.6
				// therefore grows the scale by only 1.25, and one of 0.5 shrinks it by 0.75.
				float scaleFactor = detector.getScaleFactor();
				if (scaleFactor >= 1) {
					// лимитируем увеличение изображения
					scaleFactor = Math.min(scaleFactor, 1.25f);
				} else {
					// лимитируем уменьшение изображения
					scaleFactor = Math.max(scaleFactor, 0.75f);
				}
				setScale(getScale() * scaleFactor);
				setNewScaleApplied(true);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
				setNewScaleApplied(false);
			}
		};

		//Установка значений по умолчанию
		setBackgroundResource(R.drawable.picturebox_background_default);
		setPadding(0, 0, 0, 0);
		setScale(getScale());

		// В данном объекте инициализируется listener,
		// реагирующий нажатие и долгое нажатие на объект.
		new LongClickEventListener(this);
		new ClickableEventListener<ru.alleno.apwnd.controls.PictureBox>(this);

		_scaleGestureDetector = new ScaleGestureDetector(getContext(), _scaleGestureListener);
	}

	private class ImageScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private boolean _newScaleApplied = false;

		public boolean isNewScaleApplied() {
			return _newScaleApplied;
		}

		public void setNewScaleApplied(boolean newScaleApplied) {
			_newScaleApplied = newScaleApplied;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = super.onTouchEvent(event);

		// The scale detector sees every event first. Once a pinch has applied a scale, the tap and
		// scroll detector is skipped until onScaleEnd, so moving fingers do not also scroll or
		// tap.
		result |= _scaleGestureDetector.onTouchEvent(event);
		if (!_scaleGestureListener.isNewScaleApplied()) {
			// если масштаб не был изменён жестом
			result |= _gestureDetector.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * Имеет ли фон картинки прозрачность в местах, не заполненных самой картинкой
	 *
	 * @return {@code true}, если данный элемент управления имеет прозрачность (по умолчанию {@code false})
	 */
	public boolean hasTransparentBackground()
	{
		return _transparentBackground;
	}

	/**
	 * Устанавливает флаг наличия прозрачности фона картинки в местах, не заполненных самой картинкой
	 * (Если значение сменилось, то это приводит к пересчету текущего изображения)
	 *
	 * @param value {@code true}, если фон должен быть прозрачным, иначе {@code false}
	 */
	public void setTransparentBackground(boolean value)
	{
		if(_transparentBackground!=value)
		{
			_transparentBackground = value;
			resetCache();
			invalidate();
		}
	}

	/**
	 * Image-aspect mode takes the smaller ratio so the whole image fits: a 200×100 image in a
	 * 400×400 area gives min(2, 4) = 2 and draws at 400×200. View-aspect mode matches only the
	 * width and lets setScale derive the height factor.
	 */
	public void fitScale()
	{
		int imageWidth = getImageWidth();
		int imageHeight = getImageHeight();
		int areaWidth = getImageAreaWidth();
		int areaHeight = getImageAreaHeight();

		float scale;

		switch(_resizeMode)
		{
			case RESIZE_MODE_SAVE_IMAGE_ASPECT_RATIO:
			{
				float horizontalScale = (float) areaWidth / (float) imageWidth;
				float verticalScale = (float) areaHeight / (float) imageHeight;
				scale = Math.min(horizontalScale, verticalScale);
				break;
			}
			case RESIZE_MODE_SAVE_VIEW_ASPECT_RATIO:
			{
				scale = (float) areaWidth / (float) imageWidth;
				break;
			}
			default:
			{
				throw new UnsupportedOperationException("Resize mode "
						+ Integer.toString(_resizeMode) + " is unsupported");
			}
		}

		if (Float.isNaN(scale))
		{
			scale = 1.0f;
		}

		setScale(scale);
	}

	public void XmlInitialize(boolean enabled, boolean hasBorder)
	{
		setEnabled(enabled);
		setBorder(hasBorder);
	}

	public void XmlInitializeSize(int x, int y, int width, int height)
	{
		getMeasures().setMeasures(x, y, width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		setScale(getScale());

		EventHelper.NotifyOnControlSizeChanged(getWrapperPtr());
	}

	//Изображение, загружаемое из файла по заданному пути.
	private class ImagePathDrawable extends Drawable
	{
		private String _imagePath = "";
		private final int MAX_BITMAP_SIZE = 2 * 1024 * 1024;
		private float _scaling = 1.0f;

		private int _originalWidth;		// размеры исходной картинки
		private int _originalHeight;

		//Размеры кэш-изображения
		private int _bitmapWidth;
		private int _bitmapHeight;

		public ImagePathDrawable(String imagePath)
		{
			int loaderMaxViewWidth, loaderMaxViewHeight;

			// Read once at construction, so a size set later does not change the planned cache
			// size of an image already assigned.
			loaderMaxViewWidth = getMeasures().getWidth();
			loaderMaxViewHeight = getMeasures().getHeight();

			this._imagePath = imagePath;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			ManagedBitmaps.decodeFile(_imagePath, options);
			// выясняем размеры изображения
			_originalWidth = options.outWidth;
			_originalHeight = options.outHeight;
			// предварительное масштабирование
			if (_originalWidth * _originalHeight > MAX_BITMAP_SIZE) {
				// площадь кэша не должна превышать MAX_BITMAP_SIZE
				float aspectRatio = (float) _originalWidth / _originalHeight;
				// Solves w·h = MAX_BITMAP_SIZE with the aspect ratio kept. For 4000×3000 the
				// aspect is 1.333, sqrt(2097152 / 1.333) ≈ 1254, and 1254 / 3000 ≈ 0.418, giving
				// about 1672×1254.
				_scaling = (float) (Math.sqrt((float) MAX_BITMAP_SIZE / aspectRatio) / _originalHeight);
				_bitmapWidth = (int) (_originalWidth * _scaling);
				_bitmapHeight = (int) (_originalHeight * _scaling);
			} else {
				_bitmapWidth = options.outWidth;
				_bitmapHeight = options.outHeight;
			}
			// дополнительное масштабирование
			if (_originalWidth * _originalHeight > loaderMaxViewWidth * loaderMaxViewHeight) {
				// сомасштабируем кэш до размеров окна
				float aspectRatio = (float) _originalWidth / _originalHeight;
				// Replaces the first step's result whenever the file has more pixels than the
				// view. The same 4000×3000 image in an 800×600 view gives sqrt(480000 / 1.333) =
				// 600, scaling 0.2 and an 800×600 cache. A view measured at 0×0 makes the scaling
				// 0.
				_scaling = (float) (Math.sqrt((loaderMaxViewWidth * loaderMaxViewHeight) / aspectRatio) / _originalHeight);
				_bitmapWidth = (int) (_originalWidth * _scaling);
				_bitmapHeight = (int) (_originalHeight * _scaling);
			}
		}

		@Override
		protected void finalize() throws Throwable
		{
			// Clears the shared cache only if this drawable owns it; the next draw then decodes
			// again.
			if (_cacheTarget == this) {
				if (_cache != null) {
					_cache.recycle();
				}
				_cache = null;
				_cacheTarget = null;
			}
			super.finalize();
		}

		@Override
		public void draw(Canvas canvas)
		{
			// A bitmap owned by another drawable is recycled here, so two boxes showing different
			// files decode again each time they take turns drawing.
			if (_cacheTarget != this) {
				resetCache();
			}

			if (_cache == null) {
				// создаём новый кэш
				_cacheTarget = this;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;

				try{
					// A subsample size is requested only when a downscale was planned. outWidth
					// and outHeight are filled in by hand because this options object never went
					// through a bounds pass.
					if (_scaling < 1.0f) {
						options.outWidth = _originalWidth;
						options.outHeight = _originalHeight;

						options.inSampleSize = DiskLruCache.calculateInSampleSize(options, (int) (options.outWidth * _scaling), (int) (options.outHeight * _scaling));
						_cache = ManagedBitmaps.decodeFile(_imagePath, options);
					} else {
						_cache = ManagedBitmaps.decodeFile(_imagePath, options);
					}
				} catch (OutOfMemoryError e){
					e.printStackTrace();
					Log.e("agentp2_code1", "ImagePathDrawable draw: L9Error.ERRMEMALLOC");
					L9Helper.throwExeption(L9Error.ERRMEMALLOC);
				}
			}

			if (_cache != null)
			{
				// The null source rectangle draws the whole bitmap stretched into the bounds, so a
				// subsampled cache still fills the same area.
				canvas.drawBitmap(_cache, null, getBounds(), _bitmapPaint);
			}
		}

		@Override
		public void setAlpha(int alpha){}

		@Override
		public void setColorFilter(ColorFilter colorFilter){}

		@Override
		public int getOpacity(){
			return PixelFormat.UNKNOWN;
		}

		@Override
		public int getIntrinsicWidth(){
			return _bitmapWidth;
		}

		@Override
		public int getIntrinsicHeight(){
			return _bitmapHeight;
		}
	}

	//Удаляет кэш-изображение
	private void resetCache()
	{
		// The fields are static, so clearing from any instance drops whichever drawable's bitmap
		// is cached.
		if (_cache != null) {
			_cache.recycle();
		}

		_cache = null;
		_cacheTarget = null;
	}

}
