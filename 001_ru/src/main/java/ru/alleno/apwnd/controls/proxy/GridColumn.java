package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;

import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.apwnd.controls.IWrapped;

/**
 * Класс, представляющий колонку таблицы
 */
public class GridColumn extends GridBase.Column implements IWrapped, IColumnTextColored
{
    /**
     * Numeric alignment codes accepted by setTextAlign(int). Any other value leaves the alignment
     * unchanged.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Numeric location codes accepted by setLocation(int). Any other value is treated as
     * SameColumn.
     */
    private static final int LOCATION_SAMECOLUMN = 1;
    private static final int LOCATION_NEXTROW = 2;
    private static final int LOCATION_NEWCOLUMN = 3;
    /**
     * Numeric sort codes accepted by setSortDirection(int). Any other value leaves the direction
     * unchanged.
     */
    private static final int SORT_NOTSORTED = 0;
    private static final int SORT_ASCENDING = 1;
    private static final int SORT_DESCENDING = 2;

    /**
     * Перечисление, определяющее направление сортировки для колонки
     */
    public enum SortDirection
    {
        /**
         * Несортировано
         */
        NotSorted,

        /**
         * Сортировка по возрастанию
         */
        Ascending,

        /**
         * Сортировка по убыванию
         */
        Descending
    }
    
    /**
     * Holds the header text and icon pointer. The same instance is handed to setTitle in the
     * constructor, so later changes to it show in the header without re-registering.
     */
    private GridElements.TextIconCellData _titleData = new GridElements.TextIconCellData("", 0);
    private GridElements.TextIconCellTemplate _titleTemplate;
    private boolean _displayIcons = true;
    private SortDirection _sortDirection = SortDirection.NotSorted;
    private ru.alleno.apwnd.controls.graphics.Font _font = null;
    private String _dataMember = "";
    /**
     * Cached minimum width, used while the column has no cell layout params. setMinWidthCore
     * copies it into the params once they exist.
     */
    private int _minWidth = 50;
    private GridElements.RelativeCellsLayout.CellLocation _location = GridElements.RelativeCellsLayout.CellLocation.SameColumn;
    /**
     * 0xFFFFFFFF (opaque white) acts as "not overridden" in updateCellTemplateParams. A colour
     * equal to it is never pushed into the draw params, so the template's own colour is used.
     */
    private int _headerTextColor = 0xFFFFFFFF;
    private int _cellTextColor = 0xFFFFFFFF;

    /**
     * The header template must be created and installed before setTitle, so the title data is
     * bound to a text-icon template.
     */
    public GridColumn(Context context, GridBase.CellTemplate cellTemplate)
    {
        super(context, cellTemplate);

        _titleTemplate = new GridElements.TextIconCellTemplate(getContext());
        setHeaderCellTemplate(_titleTemplate);
        setTitle(_titleData);
    }

    public GridColumn(Context context, String header)
    {
        // Starts with no cell template. GridHelper.insertColumn later assigns a clone of the
        // grid's template.
        this(context, (GridBase.CellTemplate) null);
        setHeader(header);
    }

    private long _wrapperPtr = 0;

    /**
     * Возвращает заголовок колонки
     * @return заголовок колонки
     */
    public String getHeader()
    {
        return _titleData.getTextData().toString();
    }

    /**
     * Задает заголовок колонки
     * @param value заголовок колонки
     */
    public void setHeader(String value)
    {
        // All setters here follow the same pattern. Nothing happens when the value is unchanged.
        // Otherwise the grid is redrawn, but only when not in edit mode and attached to a grid.
        if (value != getHeader())
        {
            _titleData.setTextData(value);
            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }

    /**
     * Возвращает адрес объекта иконки
     * @return адрес объекта иконки
     */
    public long getIconPtr()
    {
        return _titleData.getIconPtr();
    }

    /**
     * Задает иконку колонки
     * @param value адрес объекта иконки
     */
    public void setIcon(long value)
    {
        if (value != getIconPtr())
        {
            _titleData.setIconPtr(value);
            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }

    /**
     * Показывает, отображается ли иконки для данной колонки
     * @return true, если отображаются
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isDisplayIcons()
    {
        return _displayIcons;
    }

    /**
     * Задает отображение иконок для данной колонки
     * @param value true, если иконки будут отображаться
     */
    @SuppressWarnings("WeakerAccess")
    public void setDisplayIcons(boolean value)
    {
        if (value != isDisplayIcons())
        {
            _displayIcons = value;
            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }
    
    /**
     * @return минимально допустимая ширина колонки (пиксел)
     */
    public int getMinWidth()
    {
        // Once layout params exist, they are the source of truth. Before that, the cached value is
        // returned.
        GridElements.RelativeCellsLayout.RelativeCellLayoutParams p = (GridElements.RelativeCellsLayout.RelativeCellLayoutParams)getCellLayoutParams();
        return p != null ? p.getMinWidth() : _minWidth;
    }

    /**
     * Задает минимально допустимую ширину колонки (пиксел)
     * @param value минимально допустимая ширина колонки (пиксел)
     */
    @SuppressWarnings("WeakerAccess")
    public void setMinWidth(int value)
    {
        if (value != getMinWidth())
        {
            _minWidth = value;
            // The cached value is stored first, so a column not yet in a grid keeps it for a later
            // setMinWidthCore.
            setMinWidthCore();
        }
    }

    /**
     * Непосредственно задает минимально допустимую ширину колонки
     */
    public void setMinWidthCore()
    {
        GridElements.RelativeCellsLayout.RelativeCellLayoutParams p = (GridElements.RelativeCellsLayout.RelativeCellLayoutParams)getCellLayoutParams();
        if (p != null) p.setMinWidth(_minWidth);

        if (!isEdited())
        {
            GridBase<? extends GridBase.Column> grid = getGrid();

            if (grid != null)
            {
                grid.invalidate();
            }
        }
    }

    /**
     * @return способ выравнивания заголовка колонки
     */
    public GridElements.TextCellTemplate.TextAlign getTextAlign()
    {
        // The cast relies on the header template being the TextIconCellTemplate installed by the
        // constructor.
        return ((GridElements.TextIconCellTemplate) getHeaderCellTemplate()).getTextAlign();
    }

    /**
     * Задает способ выравнивания заголовка колонки
     * @param value способ выравнивания заголовка колонки
     */
    @SuppressWarnings("WeakerAccess")
    public void setTextAlign(GridElements.TextCellTemplate.TextAlign value)
    {
        if (value != getTextAlign())
        {
            ((GridElements.TextIconCellTemplate) getHeaderCellTemplate()).setTextAlign(value);
            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }

    /**
     * Задает способ выравнивания заголовка колонки
     * @param value способ выравнивания заголовка колонки
     */
    public void setTextAlign(int value)
    {
        // If no code matches, a stays null and the call does nothing.
        GridElements.TextCellTemplate.TextAlign a = null;
        
        if (value == ALIGN_LEFT) a = GridElements.TextCellTemplate.TextAlign.LEFT;
        else if (value == ALIGN_RIGHT) a = GridElements.TextCellTemplate.TextAlign.RIGHT;
        else if (value == ALIGN_CENTER) a = GridElements.TextCellTemplate.TextAlign.CENTER;
        
        if (a != null) setTextAlign(a);
    }

    /**
     * @return способ позиционирования ячеек описываемой колонки в многоярусной таблице
     */
    public GridElements.RelativeCellsLayout.CellLocation getLocation()
    {
        return _location;
    }

    /**
     * Задает способ позиционирования ячеек описываемой колонки в многоярусной таблице
     * @param value способ позиционирования ячеек описываемой колонки в многоярусной таблице
     */
    @SuppressWarnings("WeakerAccess")
    public void setLocation(GridElements.RelativeCellsLayout.CellLocation value)
    {
        if (value != getLocation())
        {
            _location = value;
            // The core method pushes the value into layout params when present and redraws.
            setLocationCore();
        }
    }

    /**
     * Непосредственно задает способ позиционирования ячеек описываемой колонки в многоярусной таблице
     */
    public void setLocationCore()
    {
        GridElements.RelativeCellsLayout.RelativeCellLayoutParams p = (GridElements.RelativeCellsLayout.RelativeCellLayoutParams)getCellLayoutParams(); 
        if (p != null) p.setLocation(_location);

        if (!isEdited())
        {
            GridBase<? extends GridBase.Column> grid = getGrid();

            if (grid != null)
            {
                grid.invalidate();
            }
        }
    }

    /**
     * Задает способ позиционирования ячеек описываемой колонки в многоярусной таблице
     * @param value способ позиционирования ячеек описываемой колонки в многоярусной таблице
     */
    public void setLocation(int value)
    {
        // The default of SameColumn means an unrecognised code still resets the location to
        // SameColumn.
        GridElements.RelativeCellsLayout.CellLocation a = GridElements.RelativeCellsLayout.CellLocation.SameColumn;
        
        if (value == LOCATION_SAMECOLUMN) a = GridElements.RelativeCellsLayout.CellLocation.SameColumn;
        else if (value == LOCATION_NEXTROW) a = GridElements.RelativeCellsLayout.CellLocation.NextRow;
        else if (value == LOCATION_NEWCOLUMN) a = GridElements.RelativeCellsLayout.CellLocation.NewColumn;
        
        if (a != null) setLocation(a);
    }

    /**
     * @return направление сортировки по данной колонке
     */
    public SortDirection getSortDirection()
    {
        return _sortDirection;
    }

    /**
     * Задает направление сортировки по данной колонке
     * @param value направление сортировки по данной колонке
     */
    @SuppressWarnings("WeakerAccess")
    public void setSortDirection(SortDirection value)
    {
        if (value != getSortDirection())
        {
            // null is stored as NotSorted, so getSortDirection never returns null.
            _sortDirection = value == null ? SortDirection.NotSorted : value;

            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }

    /**
     * Задает направление сортировки по данной колонке
     * @param value направление сортировки по данной колонке
     */
    public void setSortDirection(int value)
    {
        // If no code matches, a stays null and the direction is left as it was.
        SortDirection a = null;
        
        if (value == SORT_NOTSORTED) a = SortDirection.NotSorted;
        else if (value == SORT_ASCENDING) a = SortDirection.Ascending;
        else if (value == SORT_DESCENDING) a = SortDirection.Descending;
        
        if (a != null) setSortDirection(a);
    }

    /**
     * @return шрифт текста колонки
     */
    public ru.alleno.apwnd.controls.graphics.Font getFont()
    {
        return _font;
    }

    /**
     * Задает шрифт текста колонки
     * @param value шрифт текста колонки
     */
    @SuppressWarnings("WeakerAccess")
    public void setFont(ru.alleno.apwnd.controls.graphics.Font value)
    {
        if (value != getFont())
        {
            // null is rejected only when it differs from the current font. Passing null while no
            // font is set is a no-op.
            if (value == null) throw new NullPointerException();
            _font = value;
            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }

    /**
     * @return цвет текста заголовка колонки
     */
    public int getHeaderTextColor()
    {
        return _headerTextColor;
    }

    /**
     * Задает цвет текста заголовка колонки
     * @param value цвет текста заголовка колонки
     */
    @SuppressWarnings("WeakerAccess")
    public void setHeaderTextColor(int value)
    {
        if (_headerTextColor != value)
        {
            _headerTextColor = value;
            // The header colour is applied to the title template as well as being stored, so it is
            // used wherever the template draws.
            _titleTemplate.setTextColor(_headerTextColor);

            if (!isEdited())
            {
                GridBase<? extends GridBase.Column> grid = getGrid();

                if (grid != null)
                {
                    grid.invalidate();
                }
            }
        }
    }

    /**
     * @return цвет текста ячеек данной колонки
     */
    @Override
    public int getCellTextColor()
    {
        return _cellTextColor;
    }

    /**
     * Задает цвет текста ячеек данной колонки
     * @param value цвет текста ячеек данной колонки
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public void setCellTextColor(int value)
    {
        if (_cellTextColor != value)
        {
            _cellTextColor = value;

            // The cell colour is pushed to the cell template, if one exists, before the redraw.
            setCellTextColorCore();
        }
    }

    /**
     * Непосредственно задает цвет текста ячеек данной колонки
     */
    public void setCellTextColorCore()
    {
        // The cell template must be a TextCellTemplate or null. With null, only the stored colour
        // changes, and GridHelper.insertColumn reapplies it later.
        GridElements.TextCellTemplate t = (GridElements.TextCellTemplate) getCellTemplate();

        if (t != null)
        {
            t.setTextColor(_cellTextColor);
        }

        if (!isEdited())
        {
            GridBase<? extends GridBase.Column> grid = getGrid();

            if (grid != null)
            {
                grid.invalidate();
            }
        }
    }

    /**
     * Задает свойства заголовка колонки
     * @param header заголовок колонки
     * @param minWidth минимально допустимая ширина колонки (пиксел)
     * @param textAlign способ выравнивания заголовка колонки
     * @param displayIcons true, если иконка в заголовке колонки должна быть отображена, false, если иконка в заголовке колонки не должна быть отображена
     */
    @SuppressWarnings("WeakerAccess")
    public void setColumnInfo(String header, int minWidth, int textAlign, boolean displayIcons)
    {
        setHeader(header);
        setMinWidth(minWidth);
        setTextAlign(textAlign);
        setDisplayIcons(displayIcons);
        // The grid is redrawn unconditionally, even in edit mode or when every setter above
        // skipped as unchanged.
        GridBase<? extends GridBase.Column> grid = getGrid();

        if (grid != null)
        {
            grid.invalidate();
        }
    }

    /**
     * Applies per-column overrides to draw params after the base class has filled them.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void updateCellTemplateParams(Object drawParam, GridBase.Column column, int rowIndex, boolean selected, boolean pressed, Rect cellBounds, Object cellData)
    {
        super.updateCellTemplateParams(drawParam, column, rowIndex, selected, pressed, cellBounds, cellData);

        boolean isTextCellParams = drawParam instanceof GridElements.TextCellTemplate.TextCellParams;

        // rowIndex -1 is the header row. Only the header colour override applies there.
        if (rowIndex == -1)
        {
            if (isTextCellParams && _headerTextColor != 0xFFFFFFFF)
            {
                ((GridElements.TextCellTemplate.TextCellParams) drawParam).setTextColor(_headerTextColor);
            }
        }
        else
        {
            // With icons turned off, data rows draw with icon pointer 0, so no icon is shown.
            if (!isDisplayIcons() && drawParam instanceof GridElements.TextIconCellTemplate.TextIconCellParams)
            {
                ((GridElements.TextIconCellTemplate.TextIconCellParams) drawParam).setOverrideIconPtr(0);
            }

            // With no font set, the template's font stays in effect.
            if (isTextCellParams && _font != null)
            {
                ((GridElements.TextCellTemplate.TextCellParams) drawParam).setTextFont(_font);
            }

            if (isTextCellParams && _cellTextColor != 0xFFFFFFFF)
            {
                ((GridElements.TextCellTemplate.TextCellParams) drawParam).setTextColor(_cellTextColor);
            }
        }

        if (drawParam instanceof GridElements.TextCellTemplate.TextCellParams)
        {
            GridElements.TextCellTemplate.TextCellParams tparam = (GridElements.TextCellTemplate.TextCellParams) drawParam;

            // Header cells (negative row index) are single-line. Data cells are not forced to one
            // line.
            tparam.setSingleLine(rowIndex < 0);
        }
    }

    /**
     * Возвращает адрес объекта сторонней надстройки
     * @return адрес объекта сторонней надстройки или 0
     */
    @Override
    public long getWrapperPtr()
    {
        // 0 means no wrapper is attached.
        return _wrapperPtr;
    }

    /**
     * Возвращает имя связанного свойства в источнике данных
     * @return имя связанного свойства в источнике данных
     */
    public String getDataMember()
    {
        return _dataMember;
    }

    /**
     * Задает имя связанного свойства в источнике данных
     * @param value имя связанного свойства в источнике данных
     */
    @SuppressWarnings("WeakerAccess")
    public void setDataMember(String value)
    {
        _dataMember = value;
    }

    /**
     * The listener keeps the column it serves and whether the previous gesture was handled.
     */
    public static class ColumnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        protected GridColumn _column;
        protected boolean _prevHandled;
    }
}
