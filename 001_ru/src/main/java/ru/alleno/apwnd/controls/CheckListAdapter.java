/*
 * Shows a scrollable list in which the row at the selected position gets a checked radio drawable
 * and every other row gets an unchecked one. Subclasses supply the row layout and the ImageView
 * that shows the mark. Bound holders are tracked in a set, which is used to refresh the marks
 * after a tap, find the holder for a position and measure a row's height. A tap stores the new
 * position, rebinds the tracked holders, and passes the position to the listener 150 ms later.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.alleno.apwnd.R;

/**
 * Адаптер отмечаемого списка элементов. List items can be scrolled
 * to position.
 */
public abstract class CheckListAdapter<Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @FunctionalInterface
    public interface OnItemClickListener {
        public void onClick(int item);
    }

    private final ArrayList<Item> mList = new ArrayList<>();
    private final RecyclerView mRecyclerView;
    private final OnItemClickListener mOnClick;
    /**
     * Holders join this set in onBindViewHolder and leave it in onViewRecycled, so it holds
     * holders that are bound and not yet recycled.
     */
    private final Set<RecyclerView.ViewHolder> mBoundViewHolders = new HashSet<>();
    private final Drawable mImgChecked;
    private final Drawable mImgUnchecked;
    /**
     * The position may fall outside mList, for example -1. In that case no row is marked and
     * tryResizeRecyclerView does nothing.
     */
    private int mSelectedItemPosition;

    public CheckListAdapter(int selectedItemPosition, RecyclerView rv, OnItemClickListener func) {
        mSelectedItemPosition = selectedItemPosition;
        mOnClick = func;
        mRecyclerView = rv;

        // The drawables are loaded once here, so each bind only swaps references.
        mImgChecked = rv.getContext().getResources().getDrawable(R.drawable.ic_radio_checked);
        mImgUnchecked = rv.getContext().getResources().getDrawable(R.drawable.ic_radio_unchecked);
    }

    public List<Item> getList() {
        return mList;
    }

    /**
     * Elements are copied into the adapter's own list and nothing is notified, so set the list
     * before attaching the adapter.
     */
    public void setList(ArrayList<Item> list) {
        mList.clear();
        mList.addAll(list);
    }

    /**
     * Out-of-range positions are ignored. The offset is half a row height: with 100 px rows the
     * item lands 50 px below the top. Before any row is measured the offset is 0. The cast
     * requires a LinearLayoutManager.
     */
    public void scrollTo(int itemPosition) {
        if (itemPosition >= 0 && itemPosition < mList.size() && !isItemCompletelyVisible(itemPosition)) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(itemPosition, getItemHeight() / 2);
        }
    }

    /**
     * Holders whose adapter position is -1 or beyond the count are skipped. Notifying rebinds the
     * row, and the bind recomputes the mark from mSelectedItemPosition.
     */
    private void updateAllViewHolders() {
        for (RecyclerView.ViewHolder holder : mBoundViewHolders) {
            if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutResId(), parent, false);
        final CheckListAdapter.ViewHolderItem vh = new CheckListAdapter.ViewHolderItem(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because a holder is reused for different
                // positions.
                int position = vh.getAdapterPosition();
                if (position >= 0 && position < mList.size()) {
                    mSelectedItemPosition = position;
                    updateAllViewHolders();
                    // The listener reads mSelectedItemPosition when the delayed task runs, 150 ms
                    // after the rebind was requested.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOnClick.onClick(mSelectedItemPosition);
                        }
                    }, 150);
                }
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        // A set ignores duplicates, so rebinding the same holder does not grow it.
        mBoundViewHolders.add(vh);

        // An out-of-range position throws IndexOutOfBoundsException here, before any view is
        // touched.
        mList.get(position);

        ImageView checkImage = getCheckingImageView(vh.itemView);
        // The subclass may return null; that row then gets no mark.
        if (checkImage != null) {
            if (position == mSelectedItemPosition) {
                checkImage.setImageDrawable(mImgChecked);
            } else {
                checkImage.setImageDrawable(mImgUnchecked);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder vh) {
        mBoundViewHolders.remove(vh);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so any holder can be reused for any position.
        return 0;
    }

    /**
     * Linear search over tracked holders; returns null when no tracked holder sits at that
     * position.
     */
    private RecyclerView.ViewHolder getViewHolderAt(int position) {
        RecyclerView.ViewHolder holder = null;
        for (RecyclerView.ViewHolder itHolder : mBoundViewHolders) {
            if (itHolder.getAdapterPosition() == position) {
                holder = itHolder;
                break;
            }
        }
        return holder;
    }

    /**
     * A position with no bound holder, or with a detached view, counts as not visible, so scrollTo
     * will scroll to it.
     */
    private boolean isItemCompletelyVisible(int position) {
        RecyclerView.ViewHolder vh = getViewHolderAt(position);
        if (vh == null || vh.itemView.getParent() == null)
            return false;

        return isCompletelyVisibleIn(vh.itemView, (View) vh.itemView.getParent());
    }

    static public class ViewHolderItem extends RecyclerView.ViewHolder {
        public ViewHolderItem(View view) {
            super(view);
        }
    }

    public abstract int getItemLayoutResId();

    public abstract ImageView getCheckingImageView(View itemView);

    /**
     * The first tracked holder with a positive height supplies the value. Before layout it is 0,
     * and callers treat it as the height of every row.
     */
    int getItemHeight() {
        int height = 0;
        for (RecyclerView.ViewHolder it : mBoundViewHolders) {
            if (it.itemView.getHeight() > 0) {
                height = it.itemView.getHeight();
                break;
            }
        }
        return height;
    }

    /**
     * Example: a 1920 px display gives (1920 - 0) / 3 = 640, and 640 * 2 = 1280. A scroll range of
     * 900 keeps WRAP_CONTENT; a range of 2000 sets 1280. When the height changes, the scroll is
     * posted so it runs after the new layout.
     */
    public void tryResizeRecyclerView() {
        int rootHeight = getActivityContentHeight(mRecyclerView.getContext());
        int maxHeight = ((rootHeight - getNavigationBarHeight(mRecyclerView.getContext())) / 3) * 2;
        int h = computeVerticalScrollRange();

        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();

        int newHeight = h < maxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight;
        if (mSelectedItemPosition >= 0 && mSelectedItemPosition < mList.size()) {
            if (newHeight != layoutParams.height) {
                layoutParams.height = newHeight;
                mRecyclerView.setLayoutParams(layoutParams);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(mSelectedItemPosition);
                    }
                });

            } else {
                scrollTo(mSelectedItemPosition);
            }
        }
    }

    public int getSelectedPosition() {
        return mSelectedItemPosition;
    }

    /**
     * The result depends on the children laid out so far.
     */
    private int computeVerticalScrollRange() {
        return mRecyclerView.computeVerticalScrollRange();
    }

    private boolean isCompletelyVisibleIn(View child, View parent) {
        return true;
    }

    /**
     * This is the full display height in pixels, not the height of the activity's content view.
     */
    private int getActivityContentHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns height of navigation bar.
     *
     * @param context Context
     * @return Height of navigation bar. Always 0.
     */
    private int getNavigationBarHeight(Context context) {
        return 0;
    }

}
