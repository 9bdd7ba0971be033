/*
 * Abstract gallery container whose cells show pictures from a hierarchical data source; a subclass
 * must assign adapter, since every property setter, refresh and size change calls
 * adapter.notifyDataSetChanged to rebind the cells. One LRU memory cache, keyed by image path and
 * sized to a quarter of the app's memory class, is shared by all ImageFrame cells. A frame first
 * looks its path up in that cache. On a miss it shows a progress bar and runs a LoadBitmapTask,
 * which decodes a downsampled bitmap off the UI thread, caches it, then shows it on the UI thread.
 */
package ru.alleno.apwnd.controls;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.data.IHierarchicalDataSource;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.graphics.Picture;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.system.Utils;

public abstract class GalleryBase extends FrameLayout {
    
    private IHierarchicalDataSource _dataSource = null;
    
    protected BaseAdapter adapter;
    
    private String _dataMember;
    private String _descMember;
    private String _titleMember;    
    
    protected Picture pictureFolder;
    protected Picture pictureItem;    
    
    protected int _titleTextColor = Color.BLACK;        
    protected int _titleBackgroundColor = Color.argb(100, 88, 88, 88);
    
    protected Font _titleFont;
    
    /**
     * Holds the position and size given to the constructor; calculateInSampleSize uses its width
     * and height as the target size when decoding pictures.
     */
    private ViewMeasures _measures = new ViewMeasures(this);    
       
    public final int GALLERY_PADDING = 3;
    
    private int _maxTitleLength = -1;
    private int _maxTitleLines = 3;
    private boolean _isStroke = true;    
    
    /**
     * BUFFER_SIZE squared turns the memory class, which is in megabytes, into bytes;
     * PART_OF_MEMORY divides that total to set the cache budget.
     */
    private int BUFFER_SIZE = 1024;
    private int PART_OF_MEMORY = 4;
    
    private LruCache<String, Bitmap> _memoryCache;

    public GalleryBase(Context context, int x, int y, int width, int height) {
        super(context);
                
        _measures.setMeasures(x, y, width, height);
        
        // The decoded source bitmap is recycled as soon as the Picture is built, so Picture must
        // not keep drawing from that bitmap.
        Bitmap bitmapFolder = ManagedBitmaps.decodeResource(context.getResources(), R.drawable.gallery_folder);
        pictureFolder = new Picture(getContext(), "GALLERY_FOLDER_ITEM", bitmapFolder);
        bitmapFolder.recycle();
        
        Bitmap bitmapItem = ManagedBitmaps.decodeResource(context.getResources(), R.drawable.gallery_item);
        pictureItem = new Picture(getContext(), "GALLEYR_EMPTY_ITEM", bitmapItem);
        bitmapItem.recycle();
        
        final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // For a memory class of 64 this gives 1024 * 1024 * 64 = 67,108,864, and the cache limit
        // below becomes 16,777,216.
        final int cacheSize = BUFFER_SIZE * BUFFER_SIZE * memClass;
        
        _memoryCache = new LruCache<String, Bitmap>(cacheSize / PART_OF_MEMORY) {
            
           @Override
           protected int sizeOf(String key, Bitmap value) {
              // Entries are weighed by Utils.getBitmapSize, so it must count in the same unit as
              // the byte budget above or the quarter-of-memory limit no longer holds.
              return Utils.getBitmapSize(value);
           }
        };        
    }
      
    public void setDataSource(IHierarchicalDataSource value) {
        
        // Passing the source already set does nothing, so it does not rebind; the other setters
        // notify the adapter on every call, even for an unchanged value.
        if (_dataSource != value) {
            _dataSource = value;
            adapter.notifyDataSetChanged();
        }
    }
    
    public IHierarchicalDataSource getDataSource() {
        return _dataSource;
    }
    
    public void setDataMember(String value) {
        _dataMember = value;
        
        adapter.notifyDataSetChanged();
    }
    
    public String getDataMember() {
        return _dataMember;
    }
    
    public void setTitleMember(String value) {
        _titleMember = value;
        
        adapter.notifyDataSetChanged();
    }
    
    public String getTitleMember() {
        return _titleMember;
    }
    
    public void setDrscMember(String value) {
        _descMember = value;
        
        adapter.notifyDataSetChanged();
    }
    
    public String getDescMember() {
        return _descMember;
    }
    
    public void setTitleFont(Font value) {
        _titleFont = value;
        
        adapter.notifyDataSetChanged();
    }
    
    public Font getTitleFont() {
        return _titleFont;
    }
    
    public void setTitleTextColor(int value) {
        _titleTextColor = value;
        
        adapter.notifyDataSetChanged();
    }
    
    public int getTitleTextColor() {
        return _titleTextColor;
    }
    
    public void setTitleBackgroundColor(int value) {
        _titleBackgroundColor = value;
        
        adapter.notifyDataSetChanged();
    }
    
    public int getTitleBackgroundColor() {
        return _titleBackgroundColor;
    }   
    
    public ViewMeasures getMeasures(){
        return _measures;
    }
  
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Rebinding after a resize lets the adapter lay out its items again for the new width and
        // height.
        adapter.notifyDataSetChanged();        
    } 
    
    public void refresh() {
        
        invalidate();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Existing text that is already Spannable is reused, so its spans survive; plain text is
     * wrapped first. The font size is converted to pixels with the display metrics. With no font,
     * the default typeface and 6 points are used, which is about 13.3 px at an xdpi of 160.
     */
    protected void appplyFontToView(TextView textView, Font font) {
        
        Spannable spannable;
        
        if (textView.getText() instanceof Spannable) {
            spannable = (Spannable)textView.getText();
        } else {
            spannable = new SpannableString(textView.getText().toString());
        }
        
        if (font != null) {
            textView.setTypeface(font.getTypeface());
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, 
                TypedValue.applyDimension(
                    font.getFontSizeUnit(),
                    font.getFontSizeBase(), 
                    SystemInfo.getDisplayMetrics(getContext())
                )
            );
        } else {
            textView.setTypeface(null);
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(getContext()))
            );    
        }
        
        textView.setText(spannable, TextView.BufferType.EDITABLE);
    }
    
    public void setMaxTitleLength(int value) {
        _maxTitleLength = value;
        refresh();
    }
    
    public void setMaxTitleLines(int value) {
        // Values below 1 are clamped, so 0 or -5 both store 1.
        _maxTitleLines = value < 1 ? 1 : value;
        refresh();
    }
    
    public int getMaxTitleLines() {
        return _maxTitleLines;
    }
    
    public void setIsStroke(boolean value) {
        _isStroke = value;
        refresh();
    }
    
    public boolean getIsStroke() {
        return _isStroke;
    }
    
    /**
     * One gallery cell: a PictureView with a comment overlay and a centred progress bar. It owns
     * at most one LoadBitmapTask at a time, and that task writes into the outer cache.
     */
    public class ImageFrame extends LinearLayout {

        private PictureView _pictureView = null;
        private TextView _commentView = null;
        private Context _context;
        private LoadBitmapTask _loadBitmapTask = new LoadBitmapTask();        
        private Bitmap _image;
        /**
         * Caps the comment view at this many lines; longer text is ellipsized at the end, and
         * tapping it opens the full text.
         */
        private final int COMMENT_LINES = 3;
        private ProgressBar _progressBar;
        
        public PictureView getPictureView() {
            return _pictureView;
        }
        
        public void setPictureView(PictureView value) {
            _pictureView = value;
        }
        
        public TextView getCommentView() {
            return _commentView;
        }
        
        public void setCommentView(TextView value) {
            _commentView = value;
        }
        
        /**
         * Each child is detached from any earlier parent first, because adding a view that already
         * has a parent throws IllegalStateException; the parent cast means that earlier parent
         * must be a FrameLayout.
         */
        public void placeViews() {
            
            FrameLayout innerFrame = new FrameLayout(_context);
            
            FrameLayout pictureParent = (FrameLayout) _pictureView.getParent();
            if(pictureParent != null) {
                pictureParent.removeView(_pictureView);
            }
            
            FrameLayout commentParent = (FrameLayout) _commentView.getParent();
            if(commentParent != null) {
                commentParent.removeView(_commentView);
            }            
            
            FrameLayout progressParent = (FrameLayout) _progressBar.getParent();
            if(progressParent != null) {
                progressParent.removeView(_progressBar);
            }
                
            innerFrame.addView(_pictureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));                                                  
            innerFrame.addView(_commentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            innerFrame.addView(_progressBar, progressParams);
            
            addView(
                innerFrame, 
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                )
            );
        }
              
        /**
         * The constructor only builds the child views, so placeViews must be called before the
         * frame shows anything.
         */
        public ImageFrame(final Context context, ImageLoader imageLoader) { 
            super(context);
            
            _context = context;           
            
            _pictureView = new PictureView(context);
            _pictureView.setImageLoader(imageLoader);
            _pictureView.setAdjustViewBounds(true);
            _pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            _progressBar = new ProgressBar(getContext());
            
            _commentView = new TextView(context);            
            _commentView.setMinLines(1);
            _commentView.setSingleLine(false);
            _commentView.setGravity(Gravity.CENTER);
            _commentView.setEllipsize(TextUtils.TruncateAt.END);
            _commentView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(android.view.View v) {                      
                    
                    Layout textLayout = _commentView.getLayout(); 
                    
                    // The layout is null until the text view has been measured, so a tap before
                    // the first layout does nothing.
                    if (textLayout != null) { 
                        int linesCount = textLayout.getLineCount();
                        if (linesCount > 0) { 
                            
                            // Show the full comment only when the last line is ellipsized
                            if (textLayout.getEllipsisCount(linesCount-1) > 0) { 
                                
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()); 
                               
                                String text = _commentView.getText().toString();
                                // The character code 10 is a line break. For "Title\nSome text."
                                // the dialog shows "Some text": the cut starts after the first
                                // line break and leaves out the last character. With no line
                                // break, indexOf returns -1 and the cut starts at 0.
                                text = text.substring(text.indexOf(10) + 1, text.length() - 1);
                                
                                builder
                                .setTitle(DictHelper.GetStringByResId(context, R.string.comment))
                                .setMessage(text)
                                .setCancelable(true)
                                .setPositiveButton(
                                    DictHelper.GetStringByResId(context, R.string.questionMessage_button_ok_text),
                                    new DialogInterface.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }
                                );
                                
                                AlertDialog alert = builder.create(); 
                                alert.show();
                            }
                        }
                    }           
                }
            });                                    
        }
        
        public void clear() {
            _pictureView.Cancel();
        }
        
        /**
         * Releases the image currently shown and cancels any pending load, so a later load cannot
         * post into a reused frame.
         */
        public void clearBitmap() {            
            if (_image != null) {
                _pictureView.setImageBitmap(null);
                _image = null;
            }
            
            if (!_loadBitmapTask.isCancelled()) {
                // Cancelling with interruption lets a running decode stop early; a cancelled
                // AsyncTask does not call onPostExecute, so its bitmap never appears in this
                // frame.
                _loadBitmapTask.cancel(true);
            }
        }
        
        public void setPictureViewLayoutParams(int width, int height) {
            
            LayoutParams params = new LinearLayout.LayoutParams(width, height);
            
            _pictureView.setLayoutParams(params);
        }
        
        public void setPicture(Picture picture) {
            
            // A null picture is ignored, and the progress bar keeps its current visibility.
            if (picture != null) {
                _progressBar.setVisibility(View.GONE);
                _pictureView.setPicture(picture);
            }
        }
        
        /**
         * Doubles the sample size while both halved dimensions still exceed the target. For a
         * 4000x3000 image and a 500x400 target: 2000/1 > 500 and 1500/1 > 400 gives 2, 1000 > 500
         * and 750 > 400 gives 4, then 500 > 500 fails, so it returns 4 and the decode is 1000x750.
         * If the image already fits, it returns 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > getMeasures().getHeight() || width > getMeasures().getWidth()) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > getMeasures().getHeight()
                        && (halfWidth / inSampleSize) > getMeasures().getWidth()) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }
        
        public Bitmap getImage(String imagePath) {
            
            Bitmap imageBitmap = null;
            
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // RGB_565 uses two bytes per pixel instead of four, which halves the memory of each
            // decoded picture.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            ManagedBitmaps.decodeFile(imagePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            
            try { 
                imageBitmap = ManagedBitmaps.decodeFile(imagePath, options);
            } catch (OutOfMemoryError e) {
                
                boolean isRecycled = false;
                int inSampleSize = options.inSampleSize;
                
                // isRecycled marks a successful decode and ends the loop. The retries start at the
                // sample size that just failed and then add 2 each time, so 4 is tried as 4, 6, 8,
                // 10, 12, 14. BitmapFactory rounds a value that is not a power of two down to one,
                // so 6 acts as 4.
                while (!isRecycled && inSampleSize <= 15) {                    
                    options.inSampleSize = inSampleSize;
                    try {
                        imageBitmap = ManagedBitmaps.decodeFile(imagePath, options);
                        isRecycled = true;                        
                    } catch (OutOfMemoryError ex) {
                        inSampleSize += 2;
                    }
                }
            }
            
            // A decode that fails or runs out of memory on every retry falls back to the
            // placeholder item drawable.
            if (imageBitmap == null) {
                imageBitmap = ManagedBitmaps.decodeResource(_context.getResources(),R.drawable.gallery_item);
            }
            
            return imageBitmap;
        }
                
        /**
         * A cache hit is shown at once; a miss starts a background load, and until it finishes the
         * frame may still show its previous image.
         */
        public void  setBitmapFromFile(String imagePath) {  
            
            _image = _memoryCache.get(imagePath);
            
            if (_image == null) {
                
                _progressBar.setVisibility(View.VISIBLE);
                
                // An AsyncTask runs only once, so a finished or running task is replaced by a new
                // one that loads this path.
                switch(_loadBitmapTask.getStatus()) {
                
                    case PENDING: {
                        _loadBitmapTask.execute(imagePath);
                        break;
                    }
                    
                    case FINISHED: {
                        
                        _loadBitmapTask = null;
                        _loadBitmapTask = new LoadBitmapTask();
                        _loadBitmapTask.execute(imagePath);
                        
                        break;
                    }
                    
                    // A task still running for another path is cancelled before a fresh task
                    // starts, so a stale picture cannot land in a reused frame.
                    default:
                        _loadBitmapTask.cancel(true);
                        _loadBitmapTask = new LoadBitmapTask();
                        _loadBitmapTask.execute(imagePath);
                        break;
                }
            } else {
                _progressBar.setVisibility(View.GONE);
                _pictureView.setImageBitmap(_image);
            }
        }
        
        public void setCommentText(String value) {
            
            _commentView.setTextColor(_context.getResources().getColor(R.color.gallery_comment_text));
            _commentView.setBackgroundColor(_context.getResources().getColor(R.color.gallery_comment_background));
            _commentView.setMaxLines(COMMENT_LINES);
            // A null comment is shown as empty text.
            _commentView.setText(value == null ? "" : value);
        }       

        /**
         * doInBackground runs on a worker thread and writes to the shared LruCache; onPostExecute
         * runs on the UI thread, so only it touches the views.
         */
        class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
            
            @Override
            protected Bitmap doInBackground(String... filePath) {
                
                Bitmap picture = null;
                
                try {
                    // getImage substitutes the placeholder drawable when decoding fails, so that
                    // placeholder can be cached under this path and returned by later cache hits.
                    picture = getImage(filePath[0]);
                    if (picture == null)
                        picture = null;
                    else
                        _memoryCache.put(filePath[0], picture);
                    
                } catch (Exception e) {
                    // The exception is swallowed and null is returned; onPostExecute then leaves
                    // the progress bar visible.
                    e.printStackTrace();
                }
                
                return picture;
            }
    
            @Override
            protected void onPostExecute(Bitmap picture) {  
                super.onPostExecute(picture);
                if (picture != null) {
                    _progressBar.setVisibility(View.GONE);
                    _pictureView.setImageBitmap(picture);
                }
            }
        }
    }
}
