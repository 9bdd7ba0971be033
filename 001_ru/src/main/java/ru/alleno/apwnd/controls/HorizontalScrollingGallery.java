/*
 * Shows the items of a hierarchical data source as a horizontal strip of image frames. Clicking a
 * group item opens that level and shows its children, and clicking a leaf item opens its picture
 * file in an external viewer. ImageAdapter builds each ImageFrame to the control's measures and
 * loads bitmaps through a private image loader, which is rebuilt when the stretch setting changes
 * or the gallery is cleared. Click, long-click, selection and scroll-end events from the inner
 * gallery are forwarded to protected hooks for subclasses. In page-viewing mode ExtendedGallery
 * turns a fling into a one-item step. TextViewMultilineEllipse ellipsizes text across several
 * lines.
 */
package ru.alleno.apwnd.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.data.IHierarchicalDataSource.IHierarchicalDataSourceItem;
import ru.alleno.apwnd.graphics.Picture;

public class HorizontalScrollingGallery extends GalleryBase
{
	private final static String TAG = "agentp2_Gallery";

	/**
	 * Alignment codes; any value outside LEFT..RIGHT is treated as CENTER.
	 */
	private static final int LEFT = 0;
	private static final int CENTER = 1;
	private static final int RIGHT = 2;

	public HorizontalScrollingGallery(Context context, int left, int top, int width, int height)
	{
		super(context,left,top,width,height);
		Log.i(TAG, "HorizontalScrollingGallery: ");

		// Create gallery
		gallery = new ExtendedGallery(context);
		gallery.setUnselectedAlpha(1);
		gallery.setDrawingCacheEnabled(true);
		gallery.setSpacing(1);

		gallery.setBackgroundColor(Color.TRANSPARENT);

		// Create adapter for gallery
		adapter = new ImageAdapter();

		gallery.setAdapter(adapter);
        gallery.setCallbackDuringFling(true);

		addView(gallery);

		// Set listeners to gallery
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				return HorizontalScrollingGallery.this.onItemLongClick(position);
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
			    HorizontalScrollingGallery.this.onItemClick(position);
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				HorizontalScrollingGallery.this.onCurrentItemChanged(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// A position of -1 tells the hook that nothing is selected.
				HorizontalScrollingGallery.this.onCurrentItemChanged(-1);
			}
		});

        gallery.setOnFinishedScrollListener(new Gallery.OnFinishedScrollListener() {
            @Override
            public void onFinishedScroll() {
                HorizontalScrollingGallery.this.onFinishedScroll();
            }
        });

		// Init imageLoader
		InitImageLoader();
	}

	private int threadPriorityImage = 5;
	private int threadPoolSizeImage = 5;

	private ImageLoader _imageLoader;
	private void InitImageLoader()
	{
		// An empty anonymous subclass gives this control its own loader instance with its own
		// configuration and caches.
		_imageLoader = new ImageLoader() { };

		// RGB_565 stores 2 bytes per pixel and has no alpha channel. Images are cached both in
		// memory and on disc.
		final DisplayImageOptions.Builder bo = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(stretch == 0 ? ImageScaleType.EXACTLY_STRETCHED : ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true)
		.cacheOnDisc(true);

		final ImageLoaderConfiguration iconfig = new ImageLoaderConfiguration
				.Builder(getContext())
		.memoryCache(new FIFOLimitedMemoryCache(threadPriorityImage))
		.threadPriority(threadPoolSizeImage)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.defaultDisplayImageOptions(bo.build())
		.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		_imageLoader.init(iconfig);
	}

	private int alignmentWhenOnePage = CENTER;

	public int getAlignmentWhenOnePage() {
		return alignmentWhenOnePage;
	}

	public void setAlignmentWhenOnePage(int alignmentWhenOnePage) {
		// Out-of-range input such as 7 or -1 becomes CENTER; if the value is unchanged, the method
		// returns without touching the padding.
		if(alignmentWhenOnePage < LEFT
				 || alignmentWhenOnePage > RIGHT)
		{
			alignmentWhenOnePage = CENTER;
		}

		if(this.alignmentWhenOnePage == alignmentWhenOnePage)
			return;

		this.alignmentWhenOnePage = alignmentWhenOnePage;

		gallery.setPadding(0, 0, 0, 0);
	}

	protected void onFinishedScroll()
	{
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		gallery.setPadding(0, 0, 0, 0);
	}

	public void show(boolean show)
	{
		if (show)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.setVisibility(View.GONE);
		}
	}

	public void clearGallery()
	{
		hide();
	}

	public void hide()
	{
		// The frames currently attached to the gallery are released.
		ImageAdapter thisAdapter = (ImageAdapter)gallery.mAdapter;
		// Every attached child is cast to ImageFrame, so the adapter must only supply ImageFrame
		// views.
		for(int i = 0; i< gallery.getChildCount(); i++)
		{
			ImageFrame item = (ImageFrame) gallery.getChildAt(i);
			item.clearBitmap();
		}

		// back moves the source up one level before the loader is rebuilt and the adapter is
		// cleared.
		back();

		// After destroy the loader has no configuration, so it is initialised again to stay
		// usable.
		_imageLoader.destroy();
		InitImageLoader();

		thisAdapter.clearAdapter();

	}

	private int getSizeImage()
	{
		// In page view the side is the smaller of the two dimensions; for example, a 300x200
		// control gives 200. Otherwise the height is used.
		return _pageView ? Math.min(getMeasures().getHeight(), getMeasures().getWidth()) : getMeasures().getHeight();
	}

	private int getPadding()
	{
		// Each frame gets 3 px of padding on every side and is 6 px smaller than the control in
		// each dimension; for example, 300x200 gives 294x194.
		return 3;
	}

	private boolean _pageView = false;

	public void setPageViewing(boolean value)
	{
		_pageView = value;

		gallery.setPadding(0, 0, 0, 0);

		// Turns on the fling behaviour in ExtendedGallery that moves one item at a time.
		gallery.setOneItemScrolling(value);

	}

	private int stretch = 0;

	public int isStretch() {
		return stretch;
	}

	public void setStretch(int stretch) {
		if(this.stretch == stretch)
			return;
		this.stretch = stretch;
		// The old loader is destroyed before a new one is built with the new stretch setting, and
		// refresh then redraws the items.
		if(_imageLoader != null) {
			_imageLoader.destroy();
		}
		InitImageLoader();
		refresh();
	}

	public void setSelection(final IHierarchicalDataSourceItem item, final int index) {
		if(item != null)
		{
			// With an item given, that item becomes the current level, the adapter reloads, and
			// then the index is selected within the new list.
			this.getDataSource().setCurent(item);
			adapter.notifyDataSetChanged();
			gallery.setSelection(index);
		}
		else
		{
			// Without an item, the selection changes only if it differs, which avoids a redundant
			// selection callback.
			if(getSelection()!=index) {
				gallery.setSelection(index);
			}
		}
	}

	public int getSelection() {
		return gallery.getSelectedItemPosition();
	}

	protected boolean onItemLongClick(int position) {
		return false;
	}

	protected boolean onCurrentItemChanged(int position) {
		return false;
	}

	protected boolean onItemClick(int position) {

		boolean proceed = false;

		IHierarchicalDataSourceItem item = getDataSource().getItem(position);
		// A group item is opened: it becomes the current level, and the first child is selected
		// without animation. This case returns true.
		if (item.isGroupItem()) {
			getDataSource().setCurent(item);
			adapter.notifyDataSetChanged();
			gallery.setSelection(0, false);
		}
		else
		{
		// The picture is read from the item's cell for the data member; with no data member set,
		// nothing is opened.
		Picture picture = getDataMember()==null ? null : (Picture)item.getCellData(getDataMember());

        if (picture != null) {
			File file = new File(picture.getPath());
			Uri uri;
			// From Android N on, a content URI from FileProvider is used, with the package name as
			// authority. Older versions use a plain file URI.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), file);
			} else {
				uri = Uri.fromFile(file);
			}

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// Grants the viewer read access to the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, "image/*");
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG,"startActivity : "+e.getMessage());
				String title = "";
				// If no activity matches directly, the same intent is retried through a chooser
				// with an empty title.
				Intent chooser = Intent.createChooser(intent, title);
				getContext().startActivity(chooser);
			}
		}
		// A leaf click always returns false because proceed is never set.
		return proceed;
		}
		return true;
	}

	private ExtendedGallery gallery;

	public void back()
	{
		IHierarchicalDataSourceItem current = getDataSource().getCurent();
		if (current != null) {
			IHierarchicalDataSourceItem parent = current.getParent();

			// At the root level, where the item has no parent, nothing changes.
			if (parent != null) {
				getDataSource().setCurent(parent);
				adapter.notifyDataSetChanged();
				gallery.setSelection(0, false);
			}
		}
	}

	public class ImageAdapter extends BaseAdapter
	{
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public ImageAdapter() {

		}

		@Override
		public int getCount() {
			// With no data source the gallery is empty.
			return getDataSource() != null ? getDataSource().getItemsCount() : 0;
		}

		@Override
		public IHierarchicalDataSourceItem getItem(int index) {
			return getDataSource() != null ? getDataSource().getItem(index) : null;
		}

		@Override
		public long getItemId(int index) {
			return (long) getDataSource().getItemId(index);
		}

		/**
		 * Holds the frame created most recently by getView; clearAdapter clears only this one.
		 */
		public ImageFrame imageFrame;

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View returnView = convertView;

	        // Only a newly created frame is set up and filled here; a recycled convertView is
	        // returned as it is.
	        if (returnView == null)
	        {
	        	imageFrame = new ImageFrame(getContext(), _imageLoader);
	        	imageFrame.clear();
	        	imageFrame.setPictureViewLayoutParams(getMeasures().getWidth()-getPadding()*2,getMeasures().getHeight()-getPadding()*2);
	        	imageFrame.setLayoutParams(new Gallery.LayoutParams(getMeasures().getWidth()-getPadding()*2, getMeasures().getHeight()-getPadding()*2));
	        	imageFrame.setPadding(getPadding(), getPadding(), getPadding(), getPadding());

        		IHierarchicalDataSourceItem item = getDataSource().getItem(position);
				Picture picture = getDataMember()==null ? null : (Picture)item.getCellData(getDataMember());

				// Items without their own picture get a placeholder: pictureFolder for groups and
				// pictureItem for leaves.
				if(item.isGroupItem()) {
					if (picture == null) {
						picture = pictureFolder;
					}
				}
				else {
					if (picture == null) {
						picture = pictureItem;
					}
				}

				// The placeholders hold a bitmap and no file.
				if (picture.getPath() != null) {
					imageFrame.setBitmapFromFile(picture.getPath());
				} else {
					imageFrame.setPicture(picture);
				}

				imageFrame.placeViews();

				// Builds the position caption, for example "3 <of> 10" for position 2 of 10 items,
				// using the R.string.of resource.
				String cmt = String.format("%s %s %s", position + 1, DictHelper.GetStringByResId(getContext(), R.string.of), getCount());

				if(picture.getDescription() != null) {
					// Newlines in the description become spaces so it stays on one line below the
					// caption.
					cmt = cmt.concat("\n").concat(picture.getDescription().replace('\n', ' '));
				}

				imageFrame.setCommentText(cmt);

	        	returnView = imageFrame;
	        }

	        return returnView;
		}

		// Clear adapter images
		public void clearAdapter() {
			if (imageFrame != null) {
				imageFrame.clearBitmap();
			}
		}

	}

	private class ExtendedGallery extends Gallery
	{
		private boolean _scrollOneItem = false;
		private int _posWhenDown = -1;

		public ExtendedGallery(Context context) {
			super(context);
		}

		public void setOneItemScrolling(boolean value) {
			_scrollOneItem = value;
		}

		public void onSwipeRight() {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
		}

        public void onSwipeLeft() {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
        }

        public void onSwipeTop() {

        }

        public void onSwipeBottom() {

        }

		@Override
		public boolean onDown(MotionEvent e) {
			// Records the selection at touch-down so onFling can tell whether the scroll already
			// moved to another item.
			_posWhenDown = HorizontalScrollingGallery.this.getSelection();
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			if(_scrollOneItem)
			{
				// If the selection changed during the scroll, the fling is consumed and the
				// gallery does not move further.
				if (_posWhenDown!=HorizontalScrollingGallery.this.getSelection())
				{
					result = true;
				}
				else {
					int SWIPE_MIN_DISTANCE = 50;
					int SWIPE_THRESHOLD_VELOCITY = 50;
					try {
						float diffY = e2.getY() - e1.getY();
						float diffX = e2.getX() - e1.getX();
						if (Math.abs(diffX) > Math.abs(diffY)) {
							// A horizontal fling longer than 50 px and faster than 50 px/s steps
							// one item. A rightward swipe sends DPAD_LEFT, which moves to the
							// previous item. Vertical swipes go to the empty top and bottom
							// handlers, and result stays false.
							if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								if (diffX > 0) {
									onSwipeRight();
								} else {
									onSwipeLeft();
								}
							}
						} else {
							if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
								if (diffY > 0) {
									onSwipeBottom();
								} else {
									onSwipeTop();
								}
							}
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
			else
			{
				result = super.onFling(e1, e2, velocityX, velocityY);
			}
			return result;
		}
	}

	private class TextViewMultilineEllipse extends TextView
	{
		/**
		 * Set while invalidateText calls setText, so onTextChanged does not replace fullText with
		 * the shortened text.
		 */
		private boolean isInternalNewText = false;
		private String fullText = "";

		public TextViewMultilineEllipse(Context context){
			super(context);
			// super is called directly because the overriding setEllipsize ignores calls, which
			// keeps TextView's own ellipsizing off.
			super.setEllipsize(null);
		}

		protected void invalidateText()
		{
			if (!isInternalNewText)
			{
				isInternalNewText = true;
				String fullText = this.fullText;
				String newText = "";
				int maxLines = getMaxTitleLines();

				StaticLayout fullTextLayout = createStaticLayout(this.fullText);
				String ellipsizedText;

				if (fullTextLayout.getLineCount() > maxLines)
				{
					final int beginLineCharIndex = fullTextLayout.getLineStart(maxLines - 1);
					String trimedText = this.fullText.substring(0,beginLineCharIndex);
					ellipsizedText = TextUtils.ellipsize(this.fullText.substring(beginLineCharIndex), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END).toString();
					newText = trimedText + ellipsizedText;
				}
				else
				{
					// Otherwise the whole text is ellipsized against a width of maxLines line
					// widths.
					newText = TextUtils.ellipsize(this.fullText, getPaint(), (getWidth() - getPaddingLeft() - getPaddingRight()) * maxLines, TextUtils.TruncateAt.END).toString();
				}
				setText(newText);
				isInternalNewText = false;
			}
		}

		@Override
		protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
		{
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
			if(!isInternalNewText)
			{
				fullText = text.toString();
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			super.onLayout(changed, left, top, right, bottom);
			// Re-ellipsizes after every layout because the result depends on the current width.
			invalidateText();
		}

		@Override
		public void setEllipsize(TextUtils.TruncateAt where)
		{
		//Do Nothing
		}

		private StaticLayout createStaticLayout(String text)
		{
			return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		}
	}
}
