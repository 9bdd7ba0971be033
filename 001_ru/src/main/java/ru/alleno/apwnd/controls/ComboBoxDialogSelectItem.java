/*
 * Shows ComboBoxBase items in an AlertDialog that holds a RecyclerView driven by a
 * CheckListAdapter subclass. Tapping a row passes its position to the caller's callback and then
 * dismisses the dialog. Each show builds a new dialog and adapter and replaces the stored
 * references, so invalidateItems and hide act on the latest ones. After the list lays out, its
 * height is set to one row's height times the item count, capped near the display height, and the
 * selected row is scrolled into view.
 */
package ru.alleno.apwnd.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.graphics.Utils;
import ru.alleno.apwnd.system.SystemInfo;

public class ComboBoxDialogSelectItem {

    /**
     * Both fields are null until the first show.
     */
    private AlertDialog _dialog;
    private RVAdapter _adapter;


    public ComboBoxDialogSelectItem() {
    }

    public boolean isShowing() {
        return (_dialog != null && _dialog.isShowing());
    }

    /**
     * This does nothing before show. It rebinds every row, so edits to the text or color of
     * existing items become visible.
     */
    public void invalidateItems() {
        if (_dialog != null && _adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    public AlertDialog show(Context context, Font font, boolean supportsItemColoring,
                            ArrayList<ComboBoxBase.ColoredTextComboBoxItem> items, int selectedPosition, final OnClickCallback onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.combobox_dialog_select_item, null);

        final RecyclerView rvItems = (RecyclerView) view.findViewById(R.id.rvList);
        rvItems.setLayoutManager(new LinearLayoutManager(context));
        // This runs after CheckListAdapter's 150 ms delay: first the caller is told the position,
        // then the dialog closes.
        _adapter = new RVAdapter(font, supportsItemColoring, selectedPosition, rvItems, new CheckListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int item) {
                onClick.onClick(item);
                _dialog.dismiss();
            }
        });

        builder.setView(view);
        // The list is set before setAdapter, so the first layout already sees the items.
        _adapter.setList(items);
        rvItems.setAdapter(_adapter);
        // The two nested posts delay the height calculation until the dialog view and then the
        // RecyclerView have had a chance to lay out, so getItemHeight can find a measured row.
        view.post(new Runnable() {
            @Override
            public void run() {
                rvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDialogHeight();
                    }
                });
            }
        });

        _dialog = builder.create();
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setCustomTitle(null);

        _dialog.show();
        rvItems.invalidate();
        return _dialog;
    }

    public void hide() {
        if (_dialog != null) {
            _dialog.dismiss();
        }
    }

    /**
     * Example: 120 px rows, 5 items and no padding give 600. With a 1920 px display, and if
     * getPixelsFromDpi(80) gives 240, the cap is 1680, so 600 stands; 20 items would give 2400,
     * which is capped to 1680. The cap is 480 when no display metrics are returned.
     */
    private void updateDialogHeight() {
        final View root = _dialog.findViewById(android.R.id.content);
        if (root != null) {
            int rootPanelHeight = root.getPaddingTop() + root.getPaddingBottom();
            int maxHeight = 480;
            DisplayMetrics diplayMetrics = Utils.getDisplayMetrics(root.getContext());
            if (diplayMetrics != null) {
                maxHeight = diplayMetrics.heightPixels - Utils.getPixelsFromDpi(80);
            }

            Window dlgWindow = _dialog.getWindow();
            if (dlgWindow != null) {
                int newHeight = _adapter.getItemHeight() * _adapter.getItemCount() + rootPanelHeight;

                if (newHeight > maxHeight)
                    newHeight = maxHeight;

                // The height is set on the RecyclerView; the window is only checked for null.
                RecyclerView rvItems = (RecyclerView) root.findViewById(R.id.rvList);
                ViewGroup.LayoutParams params = rvItems.getLayoutParams();
                params.height = newHeight;
                rvItems.setLayoutParams(params);
                _adapter.scrollTo(_adapter.getSelectedPosition());
            }
        }
    }

    private static class RVAdapter extends CheckListAdapter<ComboBoxBase.ColoredTextComboBoxItem> {

        private final boolean _isSupportsItemColoring;
        private final Font _font;

        /**
         * The Integer is unboxed in the super call, so null throws.
         */
        public RVAdapter(Font font, boolean supportsItemColoring, Integer selectedItemId, RecyclerView rv, OnItemClickListener func) {
            super(selectedItemId, rv, func);
            _font = font;
            _isSupportsItemColoring = supportsItemColoring;
        }

        @Override
        public int getItemLayoutResId() {
            return R.layout.item_check_list;
        }

        @Override
        public ImageView getCheckingImageView(View itemView) {
            return (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The super call records the holder and sets the check mark before the text is filled
            // in.
            super.onBindViewHolder(holder, position);

            TextView tv = (TextView) holder.itemView.findViewById(R.id.tv_item_text);
            // Holders are reused, so the font is set again on every bind.
            applyFont(tv);
            ComboBoxBase.ColoredTextComboBoxItem itm = getList().get(position);
            tv.setText(itm.getText());
            if (_isSupportsItemColoring)
                tv.setTextColor(itm.getTextColor());
            else
                tv.setTextColor(ComboBoxBase.ColoredTextComboBoxItem.DEFAULTTEXTCOLOR);

            // The first row hides its top line with INVISIBLE, which keeps its space. Rows stay
            // the same height, which updateDialogHeight relies on when it multiplies one row's
            // height by the count.
            View vTopLine = holder.itemView.findViewById(R.id.vTopLine);
            if (vTopLine != null) {
                if (position == 0) {
                    vTopLine.setVisibility(View.INVISIBLE);
                } else {
                    vTopLine.setVisibility(View.VISIBLE);
                }
            }
        }

        private void applyFont(TextView tvItem) {
            if (_font != null) {
                tvItem.setTypeface(_font.getTypeface());
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(),
                                SystemInfo.getDisplayMetrics(tvItem.getContext())));
            } else {
                tvItem.setTypeface(null);
                // Without a font, 6 pt is converted to pixels for the display.
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                        6.0F, SystemInfo.getDisplayMetrics(tvItem.getContext())));
            }
        }
    }

    /**
     * Receives the tapped position.
     */
    public interface OnClickCallback {
        void onClick(int selectedPosition);
    }
}
