/*
 * An ImageView that shows a Picture, either loaded through Universal Image Loader from a file path
 * or set directly as a bitmap, and dims itself when disabled. The constructor stores an
 * ImageViewAware wrapper as the view's tag, and setPicture and Cancel reuse that same wrapper as
 * the loader's target. setPicture first cancels any pending load, then branches on the picture's
 * create type. A loader must be given through setImageLoader beforehand, otherwise nothing is
 * displayed.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import ru.alleno.apwnd.graphics.Picture;

public class PictureView extends ImageView
{
    private ImageLoader _imageLoader;
    Handler handler = new Handler();

    public PictureView(Context context)
    {
        super(context);
        setTag(new ImageViewAware(this));
        setDrawingCacheEnabled(true);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(!isEnabled())
        {
            // A black layer with alpha 150 is drawn over the picture when the view is disabled.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
        }
    }

    public void setPicture(Picture picture)
    {
        Cancel();

        if(_imageLoader != null)
        {
            // Type 0 goes through the loader as a file URI; types 1 and 2 set the bitmap directly;
            // any other type leaves the view as the cancel left it.
            if(picture.getCreateType() == 0)
            {
                _imageLoader.displayImage("file://" + picture.getPath(), (ImageAware)getTag());
            }
            else if(picture.getCreateType() == 1
                    || picture.getCreateType() == 2)
            {
                setImageBitmap(picture.getBitmap());
            }
        }
    }

    public void setImageLoader(ImageLoader value)
    {
        _imageLoader = value;
    }

    public void Cancel()
    {
        if(_imageLoader != null)
        {
            // The pending task for this view is cancelled, then a new display call is issued on
            // the same tagged wrapper.
            _imageLoader.cancelDisplayTask(this);
            ImageAware tag = (ImageAware)this.getTag();
            _imageLoader.displayImage("", tag);
        }
    }

}
