/*
 * Connects the base horizontal gallery to the wrapper layer. Scroll completion, long clicks and
 * current-item changes go to EventHelper with the wrapper pointer. Selection by an int item handle
 * is resolved through the data source. For long clicks and item changes, the base class gets the
 * first chance, and EventHelper is notified only when the base has not handled the event.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.data.IHierarchicalDataSource;
import ru.alleno.apwnd.data.proxy.HierarchicalDataSourceBase;
import ru.alleno.apwnd.events.EventHelper;

public class HorizontalScrollingGallery extends ru.alleno.apwnd.controls.HorizontalScrollingGallery implements IWrapped {
    private long _wrapperPtr = 0;

    //#region Constructors

    public HorizontalScrollingGallery(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public HorizontalScrollingGallery(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);

    }

    public HorizontalScrollingGallery(Context context, int type, int x, int y, int width, int height) {
        this(context, x, y, width, height);

    }

    //#endregion

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean getDisabled ()
    {
        return !isEnabled();
    }

    public void setDisabled (boolean disabled)
    {
        setEnabled(!disabled);
    }

    //#region IWrapped

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    //#endregion

    //#region Events

    @Override
    protected void onFinishedScroll() {
        super.onFinishedScroll();
        // The base handler runs before the finished-scroll notification is sent.
        EventHelper.NotifyOnGalleryFinishedScroll(getWrapperPtr());
    }

    //#endregion

    //#region Methods

    public void setSelection(int item, int index)
    {
        IHierarchicalDataSource.IHierarchicalDataSourceItem itemObj = null;
        // Zero means no item, so null is passed to the base setSelection. Any other value needs
        // getDataSource to return a HierarchicalDataSourceBase, or the cast throws
        // ClassCastException.
        if (item != 0) {
            HierarchicalDataSourceBase source = (HierarchicalDataSourceBase) getDataSource();
            // prtToItem converts the int handle into the data source's item object.
            itemObj = source.prtToItem(item);
        }
        super.setSelection(itemObj, index);
    }

    //#endregion

    //#region Events

    @Override
    protected boolean onItemLongClick(int position) {

        boolean processed = super.onItemLongClick(position);

        if (!processed) {
            // The value from EventHelper becomes the return value, so it decides whether the long
            // click counts as handled.
            processed = EventHelper.NotifyOnGalleryItemLongClick(getWrapperPtr(), position);
        }

        return processed;
    }

    @Override
    protected boolean onCurrentItemChanged(int toPosition) {

        boolean processed = super.onCurrentItemChanged(toPosition);

        if (!processed) {
            // As with long clicks, the value returned here reports whether the item change was
            // handled.
            processed = EventHelper.NotifyOnGalleryCurrentItemChanged(getWrapperPtr(), toPosition);
        }

        return processed;
    }

    //#endregion
}
