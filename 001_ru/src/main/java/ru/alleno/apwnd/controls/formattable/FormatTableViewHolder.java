/*
 * Binds a FormatTableRow to one row view inside a swipe layout. The constructor finds the child
 * views and applies the text font. setup, called on each bind, then applies in order the indent,
 * closing the swipe, the matrix panel, the expander, the check mark, the image, the separator, the
 * text and the sizes. A matrix panel's open or closed state lives in a RowDragListener stored as
 * _rowView's tag. The swipe listeners update it, and a layout listener reopens the panel from it.
 * The glyph font is static, loaded from assets once and shared by all holders.
 */
package ru.alleno.apwnd.controls.formattable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SimpleSwipeListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.utils.FontIcon;
import ru.alleno.apwnd.wrappers.L9Helper;

@TargetApi(11)
public class FormatTableViewHolder extends RecyclerView.ViewHolder {
    /** Шрифт для символьных иконок и отметок **/
    private static Typeface APfont;

    /**
     * Context of the item view, used for resources, image loading and dp conversion.
     */
    private Context _context;

    /** контейнер всей строки **/
    private com.daimajia.swipe.SwipeLayout _rowView;
    /** контейнер, хранящий содержимое строки **/
    private View _contentPart;
    /** контейнер, хранящий матрицу строки **/
    private View _matrixPart;
    /** область для окраски матрицы строки **/
    private View _matrixMark;
    /** текст на матрице строки **/
    private TextView _matrixText;
    /** разделитель содержимого **/
    private View _contentSeparator;
    /** стрелочка для раскрытия/скрытия вложенности **/
    private View _expander;
    /** отметка в строке для множественного выбора **/
    private TextView _checkMark;
    /** изображение в строке **/
    private ImageView _icon;
    /** изображение (шрифтовой символ) строке **/
    private FontIcon _textIcon;
    /** текстовое описание строки **/
    private TextView _text;
    /** контейнер для вложенностей **/
    private LinearLayout _leveldotsContainer;
    /** слушатели матрицы уже добавлены к _rowView **/
    private boolean _matrixListenersAdded;

    /**
     * The current text is wrapped in a Spannable so font.fillSpannable can add spans to it.
     * Without a font, the text uses the default typeface at 6 pt, converted to pixels with the
     * display metrics.
     */
    FormatTableViewHolder(View itemView, Font font) {
        super(itemView);
        _context = itemView.getContext();

        _rowView = (com.daimajia.swipe.SwipeLayout)itemView.findViewById(R.id.rowContainer);
        _matrixPart = itemView.findViewById(R.id.bottom_wrapper);
        _matrixText = (TextView)itemView.findViewById(R.id.matrix_text);

        _contentSeparator = itemView.findViewById(R.id.format_table_separator);

        _contentPart = itemView.findViewById(R.id.surface_wrapper);
        _matrixMark = itemView.findViewById(R.id.matrixMark);

        _expander = itemView.findViewById(R.id.expander);
        _checkMark = (TextView)itemView.findViewById(R.id.check_mark);

        _icon = (ImageView)itemView.findViewById(R.id.icon);
        _textIcon = (FontIcon)itemView.findViewById(R.id.text_icon);
        _text = (TextView)itemView.findViewById(R.id.text);

        _leveldotsContainer = (LinearLayout)itemView.findViewById(R.id.leveldotContainer);

        // создаем шрифт, если он ещё не создан
        if (APfont == null)
            APfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/apfont.otf");

        Spannable spannable;
        if (_text.getText() instanceof Spannable) {
            spannable = (Spannable)_text.getText();
        } else {
            spannable = new SpannableString(_text.getText().toString());
        }

        if (font != null) {
            _text.setTypeface(font.getTypeface());
            _text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(font.getFontSizeUnit(), font.getFontSizeBase(), SystemInfo.getDisplayMetrics(_text.getContext())));

            font.fillSpannable(spannable);
        } else {
            _text.setTypeface(null);
            _text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(_text.getContext())));
        }

        _text.setText(spannable, TextView.BufferType.EDITABLE);
    }

    public Context getContext() {
        return _context;
    }

    public View expander() { return _expander; }
    public View checkMark() { return _checkMark; }
    public ImageView iconView() { return _icon; }
    public TextView textView() { return _text; }

    /**
     * parentRow is null for root rows, and isLastElement marks the last row of the list; both only
     * affect the separator.
     */
    public void setup(final FormatTableRow data, boolean selectedMode, boolean hideExpander,
                      FormatTableMode mode, int minRowHeight, int maxRowHeight, int rowImageSize, boolean isLastElement,
                      final FormatTableRow parentRow) {
        // делаем все отступы для левых элементов, предназначеных для отображения в табличных режимах
        if (mode == FormatTableMode.IMAGETABLE || mode == FormatTableMode.LINETABLE)
            setPaddingLevel(0);
        else
            setPaddingLevel(data.levelInTree());

        // прячем матрицу
        _rowView.close(false);
        // добавляем отображение матрицы строки
        setupMatrix(data);
        // добавляем/убираем expander
        setupExpander(data, mode, hideExpander);
        // добавляем/убираем check
        checkSelecting(data, selectedMode);
        // добавляем отображение изображения строки
        loadImage(data);
        // добавляем разделитель
        loadSeparator(data, parentRow, isLastElement);

        //контент
        _text.setText(Html.fromHtml(data.getFormatedText()));

        // Runs last, after the image is loaded, so the size limits apply to whatever image is
        // shown.
        defineRowDimension(minRowHeight, maxRowHeight, rowImageSize, mode);
    }

    /**
     * With a matrix, only the left edge drags out the bottom_wrapper panel; the other edges get no
     * view. Each bind sets a fresh status tag at Close, so a reused holder does not carry the
     * previous row's open state.
     */
    private void setupMatrix(final FormatTableRow data) {
        if (data.matrix() != null) {

            _rowView.setShowMode(com.daimajia.swipe.SwipeLayout.ShowMode.PullOut);

            // Устанавливаем "тяни наверх" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Top, null);
            // Устанавливаем "тяни вниз" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Bottom, null);
            // Устанавливаем "тяни влево" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Left, itemView.findViewById(R.id.bottom_wrapper));
            // Устанавливаем "тяни вправо" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Right, null);

            _rowView.setTag(new RowDragListener());
            ((RowDragListener)_rowView.getTag()).setCurrentStatus(com.daimajia.swipe.SwipeLayout.Status.Close);
            ((RowDragListener)_rowView.getTag()).setPreviousStatus(com.daimajia.swipe.SwipeLayout.Status.Close);

            // The holder is reused across rows, so listeners are added once. They read the tag on
            // every call and so act on the row bound at that moment.
            if (!_matrixListenersAdded) {
            // Слушатель вытаскивания
            _rowView.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onStartOpen(com.daimajia.swipe.SwipeLayout layout) {
                    // Records that the panel is opening, which the layout listener below uses to
                    // keep it open.
                    if (_rowView.getTag() != null && ((RowDragListener)_rowView.getTag()).getCurrentStatus() != com.daimajia.swipe.SwipeLayout.Status.Open)
                        ((RowDragListener)_rowView.getTag()).setCurrentStatus(com.daimajia.swipe.SwipeLayout.Status.Open);
                }

                @Override
                public void onStartClose(com.daimajia.swipe.SwipeLayout layout) {
                    if (_rowView.getTag() != null && ((RowDragListener)_rowView.getTag()).getCurrentStatus() != com.daimajia.swipe.SwipeLayout.Status.Close)
                        ((RowDragListener)_rowView.getTag()).setCurrentStatus(com.daimajia.swipe.SwipeLayout.Status.Close);
                }
            });

            // восстанавливаем открытое состояние матрицы после перерисовки
            _rowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // This runs on every layout pass; while the tag says Open, the panel is
                    // reopened without animation, so a relayout does not snap it shut.
                    if (_rowView.getTag() != null && ((RowDragListener)_rowView.getTag()).getCurrentStatus() == com.daimajia.swipe.SwipeLayout.Status.Open) {
                        _rowView.open(false);
                        ((RowDragListener)_rowView.getTag()).setPreviousStatus(com.daimajia.swipe.SwipeLayout.Status.Open);
                    }
                }
            });
            _matrixListenersAdded = true;
            }

            // устанавливаем цвет и текст на матрице строки
            // заливаем область, пользовательским цветом
            _matrixMark.setBackgroundColor(data.matrix().color());
            _matrixPart.setBackgroundColor(data.matrix().color());

            _matrixText.setText(data.matrix().text());
            // White text on a dark matrix color and black on a light one, so the text stays
            // readable.
            _matrixText.setTextColor(ColorUtils.isDarkColor(data.matrix().color()) ? Color.WHITE : Color.BLACK);

            _matrixMark.setVisibility(View.VISIBLE);
            _matrixPart.setVisibility(View.VISIBLE);
            _matrixText.setVisibility(View.VISIBLE);
        } else {
            // добавляем в тупую "тяни в любуб сторону" UI

            // Устанавливаем "тяни наверх" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Top, null);
            // Устанавливаем "тяни вниз" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Bottom, null);
            // Устанавливаем "тяни влево" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Left, null);
            // Устанавливаем "тяни вправо" UI
            _rowView.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Right, null);

            // With no tag the listeners and closeRow skip their status updates, so the panel is
            // never reopened.
            _rowView.setTag(null);

            // прячем матрицу
            _matrixMark.setVisibility(View.INVISIBLE);
            _matrixPart.setVisibility(View.INVISIBLE);
            _matrixText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes without animation and records Close, so the layout listener does not reopen the
     * panel.
     */
    public void closeRow() {
        _rowView.close(false);
        if (_rowView.getTag() != null)
            ((RowDragListener)_rowView.getTag()).setCurrentStatus(com.daimajia.swipe.SwipeLayout.Status.Close);
    }

    /**
     * GONE removes the expander outside tree mode. In tree mode a childless row gets INVISIBLE,
     * which keeps its space so the text lines up with rows that have an expander. An expanded
     * row's expander is turned 90 degrees.
     */
    private void setupExpander(final FormatTableRow data, FormatTableMode mode, boolean hideExpander) {
        if (hideExpander || mode != FormatTableMode.TREE) {
            _expander.setVisibility(View.GONE);
        } else {
            if (data.hasChilds()) {
                _expander.setVisibility(View.VISIBLE);

                _expander.setRotation(data.isExpand() ? 90 : 0);
            } else {
                _expander.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * When selection is off this also clears the row's checked flag, so leaving selection mode
     * drops earlier checks as rows are bound.
     */
    private void checkSelecting(final FormatTableRow data, boolean selectEnable) {
        if (selectEnable) {
            _checkMark.setText(data.checked() ? "V" : "O");
            _checkMark.setTypeface(APfont);
            _checkMark.setVisibility(View.VISIBLE);
        } else {
            data.checked(false);
            _checkMark.setText("");
            _checkMark.setVisibility(View.GONE);
        }
    }

    /**
     * Both image views are hidden first so a reused holder never shows the previous row's image.
     * An Integer picture becomes a bitmap from L9Helper.getIconFromCell. A one-character String is
     * a glyph in the shared font, colored with the row color. A longer String is an image source:
     * Glide loads it when it ends in .gif, and Picasso loads it otherwise. A map supplies the
     * glyph and color, and any other picture shows nothing.
     */
    private void loadImage(final FormatTableRow data) {
        _icon.setVisibility(View.GONE);
        _textIcon.setVisibility(View.GONE);

        if (data.picture() instanceof Integer) {
            // Изображение (целочисленный символ)
            _icon.setVisibility(View.VISIBLE);

            _icon.setImageBitmap(L9Helper.getIconFromCell(((Integer)data.picture()).longValue()));

        } else if (data.picture() instanceof String){

            if (((String) data.picture()).length() == 1) {
                // Изображение (текстовый символ)
                _icon.setVisibility(View.GONE);
                _textIcon.setVisibility(View.VISIBLE);

                _textIcon.setTypeface(APfont);
                _textIcon.text(data.picture().toString());
                _textIcon.padding(dip(8));

                _textIcon.color(data.color());
            } else {
                _icon.setVisibility(View.VISIBLE);
                _textIcon.setVisibility(View.GONE);

                if (data.picture().toString().endsWith(".gif")) {
                    Glide
                        .with(getContext())
                        .load(data.picture().toString())
                        .asGif()
                        .placeholder(R.drawable.formattable_loading)
                        .into(_icon);
                } else {
                    Picasso
                        .with(getContext())
                        .load(data.picture().toString())
                        .placeholder(R.drawable.formattable_loading)
                        .into(_icon);
                }
            }
        } else if (data.picture() instanceof HashMap) {
            HashMap<String, String> pictureWithColor = (HashMap<String, String>)data.picture();

            // Изображение (шрифтовый символ)
            _icon.setVisibility(View.GONE);
            _textIcon.setVisibility(View.VISIBLE);

            _textIcon.setTypeface(APfont);
            // If the "symbol" key is missing the glyph comes from the other key; the color is
            // looked up the same way below.
            _textIcon.text(pictureWithColor.containsKey("symbol") ? pictureWithColor.get("symbol") : pictureWithColor.get("символ"));
            _textIcon.padding(dip(8));
            _textIcon.color(pictureWithColor.containsKey("color") ? pictureWithColor.get("color") : pictureWithColor.get("цвет"));
        } else {
            // Убираем изображение
            _icon.setVisibility(View.GONE);
        }
    }

    /**
     * Some layouts have no separator view, hence the null check. For a child row, the separator
     * shows only if its parent is a root or it is the parent's last child, and it is not an
     * expanded parent. For example, a depth-2 row that is not its parent's last child gets no
     * separator.
     */
    private void loadSeparator(final FormatTableRow data, final FormatTableRow parentRow, boolean isLastElement) {
        if (_contentSeparator != null) {
            if (data.isSeparatorEnabled() && !isLastElement &&
                (parentRow == null || ((!parentRow.hasParent() || parentRow.isLastChild(data)) && (!data.hasChilds() || !data.isExpand()))))
                _contentSeparator.setVisibility(View.VISIBLE);
            else
                _contentSeparator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Values of zero or less leave the size unchanged. In image-table mode the image size sets the
     * icon height; in the other modes it sets the width.
     */
    private void defineRowDimension(int minRowHeight, int maxRowHeight, int rowImageSize, FormatTableMode mode) {
        if (mode == FormatTableMode.IMAGETABLE) {
            if (minRowHeight > 0)
                _text.setMinimumHeight(minRowHeight);
            if (maxRowHeight > 0)
                _text.setMaxHeight(maxRowHeight);
            if (rowImageSize > 0)
                _icon.getLayoutParams().height = rowImageSize;
        } else {
            if (minRowHeight > 0) {
                _icon.setMinimumHeight(minRowHeight);
                _text.setMinimumHeight(minRowHeight);
            }
            if (maxRowHeight > 0) {
                _icon.setMaxHeight(maxRowHeight);
                _text.setMaxHeight(maxRowHeight);
            }
            if (rowImageSize > 0)
                _icon.getLayoutParams().width = rowImageSize;
        }

        // обновляем layoyt, чтобы применились изменения ширины/высоты изображения
        _icon.requestLayout();
        // The layout params were changed in place, not through setLayoutParams, so layout has to
        // be requested here for the new sizes to apply.
        _text.requestLayout();
        _icon.invalidate();
        _text.invalidate();
    }

    /**
     * Indents by moving the expander's left margin 10 dp per level; for example, depth 2 gives 20
     * dp, and the table modes pass 0.
     */
    private void setPaddingLevel(int paddingLevel) {
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) _expander.getLayoutParams();
        layoutParams.setMargins(dip(10) * paddingLevel, 0, 0, 0);
        _expander.setLayoutParams(layoutParams);
    }

    /**
     * Takes a value in dp and returns pixels, cut to an int.
     */
    private int dip(int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                px, _context.getResources().getDisplayMetrics());
    }

    /**
     * Marks the row with the accent color from BrandingHelper; unhighlightRow makes it transparent
     * again.
     */
    public void highlightRow() {
        _contentPart.setBackgroundColor(BrandingHelper.getAccientColor(_context));
    }

    public void unhighlightRow() {
        _contentPart.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Not a listener itself: it holds the current and previous matrix swipe status of the bound
     * row and is stored as _rowView's tag.
     */
    private class RowDragListener {
        private com.daimajia.swipe.SwipeLayout.Status _currentStatus;
        private com.daimajia.swipe.SwipeLayout.Status _previousStatus;

        RowDragListener() {
            _currentStatus = com.daimajia.swipe.SwipeLayout.Status.Close;
            _previousStatus = com.daimajia.swipe.SwipeLayout.Status.Close;
        }

        public com.daimajia.swipe.SwipeLayout.Status getCurrentStatus() {
            return _currentStatus;
        }

        public void setCurrentStatus(com.daimajia.swipe.SwipeLayout.Status currentStatus) {
            this._currentStatus = currentStatus;
        }

        public com.daimajia.swipe.SwipeLayout.Status getPreviousStatus() {
            return _previousStatus;
        }

        public void setPreviousStatus(com.daimajia.swipe.SwipeLayout.Status previousStatus) {
            this._previousStatus = previousStatus;
        }

    }
}
