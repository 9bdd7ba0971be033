package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Rect;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.gridcelleditors.TextCellEditorSelector;
import ru.alleno.apwnd.events.DataGridEventListener;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.events.LongClickEventListener;

/**
 * Proxy-версия таблицы с данными.
 * 
 * Хранит в кэше только часть записей источника данных. Записи в требуемом диапазоне запрашиваются
 * с помощью {@link EventHelper#NotifyDataGridSelect EventHelper.NotifyDataGridSelect}.
 */
public class DataGrid extends GridBase<GridColumn> implements IWrapped, GridHelper.ICellTemplated, IGridRowsId, IGridTextColored 
{
    /**
     * Сборка-обёртка для данного элемента интерфейса, соотв. Proxy.
     */
    private long _wrapperPtr = 0L;
    
    /**
     * Количество строк в кэше относительно высоты экрана. 
     * 
     * Значение 3 означает, что кэшируется 3 экрана строк: предыдущий от видимого, видимый, следующий.
     */
    static final int ROWSCACHESCREENSCOUNT = 3;
    
    /**
     * Количество записей для отображения.
     */
    private int _rowCount = -1;

    /**
     * Список закэшированных записей.
     */
    private LinkedHashMap<ValueWrapper, IdDataGridRow> _rowsCache = null;

    /**
     * Индекс первой закэшированной записи от начала набора записей dataSource.
     */
    private int _rowsCacheOffset = -1;

    /**
     * Число запрошенных, но не полученных записей после конца кэша.
     */
    private int _rowsCacheNonFilled = 0;

    /**
     * Признак актуальности источника данных.
     */
    private boolean _isDataSourceActual = true;
    
    /**
     * Свойство SelectByFrameOnly
     */
    private boolean _selectByFrameOnly = false;
    
    /**
     * Свойство ShowGridLines
     */
    private boolean _showGridLines = true;

    /**
     * Шаблон содержимого ячеек.
     */
    private GridBase.CellTemplate _cellTemplate;

    /**
     * DataGrid конструктор.
     * 
     * <p>Устанавливает шаблон содержимого ячеек в текст и фоновое изображение.</p>
     * <p>Добавляет DataGridEventListener.</p>
     * <p>Добавляет LongClickEventListener.</p>
     * 
     * @param context Activity.
     * @param x Координата по оси X.
     * @param y Координата по оси Y.
     * @param width Ширина.
     * @param height Высота.
     * 
     * @see GridElements.TextIconCellTemplate#TextIconCellTemplate(Context, Class)
     * @see DataGridEventListener#DataGridEventListener(View)
     * @see LongClickEventListener#LongClickEventListener(View)
     */
    public DataGrid(Context context, int x, int y, int width, int height) 
    {
        super(context, new GridElements.RelativeCellsLayout(context), x,y,width,height);
        
        // Установка шаблона содержимого ячейки
        _cellTemplate = new GridElements.TextIconCellTemplate(getContext(), TextCellEditorSelector.class);
        _cellTemplate.setSaveDataToOriginal(false);
        // Установка фона ячейки для GridElements.TextIconCellTemplate
        ((GridElements.TextIconCellTemplate)_cellTemplate).setCellBackgroundResource(R.drawable.grid_cell_background);
        
        // Подключение обработчика событий таблицы
        new DataGridEventListener(this);
        // Подключение обработчика долгих нажатий
        new LongClickEventListener(this);
    }
    
    /**
     * Это XML-конструктор класса.
     * @param context Окружение элемента интерфейса.
     */
    public DataGrid(Context context)
    {
        this(context, 0,0,0,0);
    }

    /**
     * Создаёт элемент интерфейса по размеру и стилям.
     * 
     * @param context Окружение элемента интерфейса.
     * @param x Координата по оси X.
     * @param y Координата по оси Y.
     * @param width Ширина.
     * @param height Высота.
     * @param styles Стили.
     * 
     * @see #DataGrid(Context, int, int, int, int)
     * @see GridHelper#setStyle(DataGrid, String)
     */
    public DataGrid(Context context, int x, int y, int width, int height, String styles)
    {
        this(context, x, y, width, height);
        GridHelper.setStyle(this, styles);
    }

    /**
     * Создаёт элемент по размеру, стилям и количеству столбцов.
     * 
     * @param context Окружение элемента интерфейса.
     * @param x Координата по оси X.
     * @param y Координата по оси Y.
     * @param width Ширина.
     * @param height Высота.
     * @param styles Стили.
     * @param columnsCount Количество столбцов.
     * 
     * @see #DataGrid(Context, int, int, int, int, String)
     * @see GridHelper#addColumns(DataGrid, int)
     */
    public DataGrid(Context context, int x, int y, int width, int height, String styles, int columnsCount)
    {
        this(context, x, y, width, height, styles);
        GridHelper.addColumns(this, columnsCount);
    }
    
    /**
     * Рассчитывает размер строк в кэше, заполняет кэш строками.
     * @param rowIndex Индекс строки от начала набора данных.
     */
    public void fillRowsCache(int rowIndex)
    {
        // Cache is built only for an index inside the current row count; a non-positive count or
        // an out-of-range index leaves the cache untouched, so getRow then returns null.
        if ((getRowsCount() > 0) &&
                (rowIndex >= 0) && (rowIndex < getRowsCount())) {

            // Число видимых строк плюс 2 запасных
            int rowsCount = (getLastVisibleRow() - getFirstVisibleRow() + 1) + 2;
            // Если нет закэшированных строк, для них нужно запросить данные.
            if (_rowsCache == null) {
                // Первая запрашиваемая запись
                int rowIndexStart = Math.max(rowIndex - rowsCount * ROWSCACHESCREENSCOUNT / 2, 0);
                // Последняя запрашиваемая запись
                int rowIndexEnd = Math.min(rowsCount * ROWSCACHESCREENSCOUNT + rowIndexStart, getRowsCount() - 1);
                // Количество запрашиваемых записей
                rowIndexEnd -= rowIndexStart; rowIndexEnd++;
                // Смещение первой полученной записи
                ValueWrapper rowsCacheOffset = new ValueWrapper(0);
                // Заполнить строками
                _rowsCache = fillRowsCache(rowIndexStart, rowIndexEnd, rowsCacheOffset);
                // Первая запрашиваемая запись от начала набора данных в dataSource.
                _rowsCacheOffset = ((Integer)rowsCacheOffset.getValue()).intValue(); 
                // Вычесть число полученных записей
                rowIndexEnd -= _rowsCache != null ? _rowsCache.size() : 0;
                // Оставшиеся незаполненные строки
                _rowsCacheNonFilled = rowIndexEnd;
            }
        }
    }
    
    /**
     * Заполняет кэш строками в требуемом диапазоне.
     * @param rowIndexStart Индекс первой запрашиваемой записи.
     * @param rowsCount Количество запрашиваемых записей.
     * @param rowsOffset Получает индекс первой записи или -1, если записи не получены.
     * @return Значение для хранения записей.
     */
    private LinkedHashMap<ValueWrapper, IdDataGridRow> fillRowsCache(int rowIndexStart, int rowsCount, ValueWrapper rowsOffset)
    {
        // Stays null when the wrapper reports a negative count, which callers must allow for.
        LinkedHashMap<ValueWrapper, IdDataGridRow> rowsCache = null;
                
        // Массивы, которые заполняет обработчик события
        ru.alleno.apwnd.controls.proxy.GridRow[] rows = new ru.alleno.apwnd.controls.proxy.GridRow[rowsCount];
        Arrays.fill(rows, null);
        Object[] keys = new Object[rowsCount];
        Arrays.fill(keys, null);
        // Определение фактических значений:
        rowsOffset.setValue(rowIndexStart);
        int actualCount = EventHelper.NotifyDataGridSelect(_wrapperPtr, rowIndexStart, rowsCount, rows, keys);
        // The wrapper may report more rows than the arrays hold; the count is capped so the loop
        // never reads past them.
        actualCount = Math.min(actualCount, rowsCount);
        
        // A negative count marks the data source as not actual, which resets the cache and makes
        // getRowsCount return 0 until it is set actual again.
        if (actualCount < 0)
        {
            // Источник данных не вернул записи: считаем его неактуальным.
            setDataSourceActual(false);
            rowsOffset.setValue(-1);
        }
        else
        {
            rowsCache = new LinkedHashMap<ValueWrapper, IdDataGridRow>();
            for(int index = 0; index < actualCount; ++index)
            {
                // Row keys become map keys, so two rows returned with equal keys collapse into one
                // entry and the cache holds fewer rows than actualCount.
                ValueWrapper key = new ValueWrapper(keys[index]);
                // Rows are cloned so later edits to the cache do not touch the arrays the wrapper
                // filled.
                rowsCache.put(key, new IdDataGridRow(key, rows[index] != null ? rows[index].cloneObject() : null));
            } // for(int index = 0; index < actualCount; ++index)
        } // if (actualCount < 0)
        
        return rowsCache;
    }
    
    /**
     * Pairs a row's key in the data source with its cached row data; the data may be null when the
     * wrapper returned no row for that slot.
     */
    public class IdDataGridRow
    {
        /**
         * Уникальный идентификатор.
         */
        private ValueWrapper _id;

        public ValueWrapper getId() {
            return _id;
        }
        
        public void setId(ValueWrapper value)
        {
            _id = value;
        }
        
        /**
         * Данные о строке.
         */
        private GridRow _rowData = null;

        public GridRow getRowData() {
            return _rowData;
        }
        
        public void setRowData(GridRow value)
        {
            _rowData = value;
        }
        
        public IdDataGridRow(ValueWrapper id, GridRow rowData)
        {
            setId(id);
            setRowData(rowData);
        }
    } // public class IdDataGridRow
    
    @Override
    public CellTemplate getCellTemplate() {
        return _cellTemplate;
    }

    @Override
    public int getCellTextColor(long rowId, int column) {
        Column col = getColumn(column);
        // -1 means no colour is set; it is returned for a missing column and for columns that do
        // not supply a colour.
        int color = -1;
        if (col == null) {
            color = -1;
        }
        else
        {
            // Row id -1 addresses the header row.
            if (rowId == -1 && col instanceof GridColumn) // цвет текста заголовка
            {
                color = ((GridColumn)col).getHeaderTextColor();
            }
            else
            if (col instanceof IColumnTextColored) // цвет текста ячеек столбца
            {
                color = ((IColumnTextColored)col).getCellTextColor();
            }
        }
        
        return color;
    }

    /**
     * Colours come only from columns and rows, so setting a cell colour here has no effect.
     */
    @Override
    public void setCellTextColor(long rowId, int column, int color) {
    }

    /**
     * Начальная настройка элемента интерфейса.
     * 
     * @param enabled Признак доступности.
     * @param showBorder Признак показа границы.
     * @param showGridLines Признак показа сеточек между ячейками.
     * @param frameSelection Признак выделения только границей.
     * @param isFastScrollVisible Признак "быстрой прокрутки".
     * 
     * @see GridHelper#setBorderVisibility(DataGrid, boolean)
     * @see #setShowGridLines(boolean)
     * @see #selectRowFrameOnly(boolean)
     */
    public void XmlInitialize(boolean enabled, boolean showBorder, boolean showGridLines, 
                              boolean frameSelection, boolean isFastScrollVisible)
    {
        setEnabled(enabled);
        GridHelper.setBorderVisibility(this, showBorder);
        setShowGridLines(showGridLines);
        selectRowFrameOnly(frameSelection);
        setFastScrollEnabled(isFastScrollVisible);
    }

    /**
     * Инициализация размеров компонента 
     * 
     * @param x Координата по оси X.
     * @param y Координата по оси Y.
     * @param width Ширина.
     * @param height Высота.
     */
    public void XmlInitializeSize(int x, int y, int width, int height)
    {
        getMeasures().setMeasures(x, y, width, height);
    }

    /**
     * Сборка-обёртка для данного элемента интерфейса, соотв. Proxy.
     */
    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    @Override
    public ValueWrapper getRowId(int rowIndex) {
        IdDataGridRow gridRow = getRow(rowIndex);
        // An index outside the cache yields a wrapper around null, never null itself.
        return (gridRow != null ? gridRow.getId() : new ValueWrapper(null));
    }
    
    public ValueWrapper getCurrentRowId()
    {
        return getRowId(getCurrentRow());
    }

    @Override
    public int getRowsCount() {
        // A data source that is not actual reports no rows, which also stops fillRowsCache from
        // requesting any.
        if (!_isDataSourceActual) {
            return 0;
        }
        // The count is asked of the wrapper once and kept until resetCache sets it back to -1.
        if (_rowCount == -1) {
            _rowCount = GridHelper.getDataGridRowsCount(getWrapperPtr());
        }
        return _rowCount;
    }

    /** 
     * Возвращает значение ячейки из записи (GridRow).
     * 
     * Если такой записи нет в кэше, она будет запрошена.
     */
    @Override
    public Object getCellData(int columnIndex, int rowIndex)
    {
        if (!_isDataSourceActual) {
            return null;
        }
        IdDataGridRow gridRow = getRow(rowIndex);
        if (gridRow != null)
        {
            GridRow rowData = gridRow.getRowData();
            if (rowData != null)
            {
                return rowData.getCellData(columnIndex);
            }
        }
        return null;
    }

    public IdDataGridRow getRow(int rowIndex) {

        // A request outside the cached window, including the non-filled tail, drops the whole
        // cache so it is rebuilt around the new index.
        if (_rowsCache == null ||
            (rowIndex < _rowsCacheOffset) ||
            (rowIndex >= _rowsCacheOffset + _rowsCache.size() + _rowsCacheNonFilled)) {
            resetCache();
        }
        // Does nothing when the cache already exists; otherwise builds it centred on rowIndex.
        fillRowsCache(rowIndex);

        // Values are copied into an array on each call and indexed by position, which relies on
        // the map keeping insertion order; indexes in the non-filled tail give null.
        return ((_rowsCache != null && rowIndex < (_rowsCacheOffset + _rowsCache.size())) ? _rowsCache.values().toArray(new IdDataGridRow[] {null})[rowIndex - _rowsCacheOffset] : null);
    }

    public void resetCache() {
        _rowCount = -1;
        _rowsCache = null;
        _rowsCacheOffset = -1;
        _rowsCacheNonFilled = 0;
    }

    /**
     * Сохраняет значение ячейки в строке; если обёртка отклонила сохранение, восстанавливает прежние данные строки.
     */
    @Override
    protected void setCellDataCore(int column, int row, Object data)
    {
        IdDataGridRow gridRow = getRow(row);
        if (gridRow != null)
        {
            // The backup is taken before the change so a refused save can restore the row as it
            // was.
            if (gridRow.getRowData() == null) {
                return;
            }
            GridRow backup = gridRow.getRowData().cloneObject();
            gridRow.getRowData().setCellData(column, data);
            if (!EventHelper.NotifyOnDataGridSaving(getWrapperPtr(), gridRow.getId(), gridRow.getRowData()))
            {
                gridRow.setRowData(backup);
            }
        }
    }

    public void show(boolean visible)
    {
        GridHelper.show(this, visible);
    }

    public boolean isVisible()
    {
        return (getVisibility() == View.VISIBLE);
    }
    
    /**
     * Обработчик нажатий на заголовок: переключает сортировку по столбцу.
     */
    private GridColumn.ColumnGestureListener _gestureListener = new GridColumn.ColumnGestureListener() {
            
        @Override
        public boolean onDown(MotionEvent e)
        {
          return true;
        }
      
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            boolean result = true;

            // A tap already handled by the base header logic does not change sorting.
            if(!_prevHandled) {
                // Any state other than Ascending, including NotSorted, switches to Ascending on
                // the first tap.
                GridColumn.SortDirection direction =
                        (_column.getSortDirection() == GridColumn.SortDirection.Ascending) ?
                                GridColumn.SortDirection.Descending : GridColumn.SortDirection.Ascending;

                // All columns are cleared first, so at most one column shows a sort direction.
                for(int idx = 0; idx < getColumnsCount(); ++idx) {
                      getColumn(idx).setSortDirection(GridColumn.SortDirection.NotSorted);
                }

                // The wrapper gets 1 for ascending and -1 for descending; the new direction, cache
                // reset and reload apply only when it accepts.
                boolean handled = EventHelper.NotifyDataGridSort(getWrapperPtr(), _column.getIndex(),
                                             (direction == GridColumn.SortDirection.Ascending) ? 1 : -1);
                if(handled) {
                    _column.setSortDirection(direction);
                    resetCache();
                    fillRowsCache(getFirstVisibleRow());
                    invalidate();
                }
            } else {
                result = false;
            }

            return result;
        }

    }; // GridColumn.ColumnGestureListener
    
    /**
     * Распознаватель жестов для заголовка.
     */
    private GestureDetector _gestureDetector = new GestureDetector(_gestureListener);
    
    /**
     * {@inheritDoc}
     * 
     * Нажатие на ячейку заголовка, не обработанное базовым классом, переключает сортировку столбца.
     * 
     * @see GridColumn.ColumnGestureListener
     */
    @Override
    protected boolean onHeaderTouchEvent(MotionEvent event, Column column)
    {
        boolean result = false;

        // The flag is cleared before each event so the previous event's result does not carry
        // over.
        _gestureListener._prevHandled = false;
        _gestureListener._prevHandled |= super.onHeaderTouchEvent(event, column);
                
        // The listener reads the column from this field, so it must be set before the detector
        // gets the event.
        _gestureListener._column = (GridColumn)column;
        result = _gestureDetector.onTouchEvent(event);
        result = result || _gestureListener._prevHandled;
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return Состояние рисования {@link android.util.StateSet} с учётом:
     * <p>
     *  1. Наличия только обводки выделения и
     * </p>
     * <p>
     *  2. Показ разлиновки ячеек.
     * </p>
     *
     * @see #selectRowFrameOnly(boolean)
     * @see #setShowGridLines(boolean)
     */
    @Override
    protected int[] onCreateCellDrawableState(Column column, int row, int additionalSize)
    {
        // Two spare slots are reserved in the base state array, one per optional state below.
        final int additionalSize_selectOnlyFrame_showGridLines = 2;

        int[] drawableState = super.onCreateCellDrawableState(column, row, additionalSize_selectOnlyFrame_showGridLines);
        int stateSpecAfter = drawableState.length - additionalSize_selectOnlyFrame_showGridLines;
        
        if(_selectByFrameOnly) {
            drawableState[stateSpecAfter] = R.attr.state_frame_selection;
            ++stateSpecAfter;
        }
        if(_showGridLines) {
            drawableState[stateSpecAfter] = R.attr.state_gridlines;
            ++stateSpecAfter;
        }

        // Cuts the array after the states actually written, dropping unused reserved slots.
        StateSet.trimStateSet(drawableState, stateSpecAfter);
        
        return drawableState;
    }

    /**
     * {@inheritDoc}
     * Уведомляет обёртку об изменении высоты ячеек.
     */
    @Override
    protected void onRowHeightChanged() {
        EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnCellsHeightChanged);
    }

    /** {@inheritDoc}
     * 
     * Учитывает выделение только границей.
     * 
     * @see #selectRowFrameOnly(boolean)
     */
    @Override
    protected int[] onCreateRowDrawableState(int row, int additionalSize) {

        // One spare slot is reserved for the frame-selection state.
        final int additionalSize_selectOnlyFrame = 1;

        int[] drawableState = super.onCreateRowDrawableState(row, additionalSize_selectOnlyFrame);
        int stateSpecAfter = drawableState.length - additionalSize_selectOnlyFrame;

        if(_selectByFrameOnly) {
            drawableState[stateSpecAfter] = R.attr.state_frame_selection;
            ++stateSpecAfter;
        }

        StateSet.trimStateSet(drawableState, stateSpecAfter);

        return drawableState;
    } // protected int[] onCreateRowDrawableState(int row, int additionalSize)
    
    /**
     * Настраивает вид выделения ячеек.
     * 
     * @param selectRowFrameOnly Включит выделение только границами.
     * 
     * @see #onCreateRowDrawableState(int, int)
     * @see #onCreateCellDrawableState(Column, int, int)
     * @see #setShowGridLines(boolean)
     */
    public void selectRowFrameOnly(boolean selectRowFrameOnly)
    {
        _selectByFrameOnly = selectRowFrameOnly;
        invalidate();
    }

    /**
     * Настраивает вид отображения разлиновки между ячейками. 
     * 
     * @param showGridLines признак отображения сеточек.
     * 
     * @see #onCreateCellDrawableState(Column, int, int)
     * @see #selectRowFrameOnly(boolean)
     */
    public void setShowGridLines(boolean showGridLines)
    {
        _showGridLines = showGridLines;
        invalidate();
    }

    /**
     * Устанавливает признак актуальности источника данных.
     * 
     * @param isActual  Признак актуальности источника данных.
     */
    public void setDataSourceActual(boolean isActual) {
        if (_isDataSourceActual != isActual) {
            _isDataSourceActual = isActual;

            if (!_isDataSourceActual) {
                resetCache();
            }
            // Selection and scroll are recomputed on any change, in either direction.
            clearSelection();
            recalcScroll();
            invalidate();
        }
    }

    public void setDisabled(boolean disabled)
    {
        setEnabled(!disabled);
    }
    
    public boolean isDisabled()
    {
        return !isEnabled();
    }

    public void beginEdit(ValueWrapper rowId, int column) {
        // Without a built cache every row is searched, starting from the first one.
        int row = _rowsCache != null ? getRowIndex(rowId, _rowsCache.values(), _rowsCacheOffset) : -1;

        if (row < 0) {
            int rowsCnt = getRowsCount();
            // Rows are searched in blocks of at most 45.
            int rowsCount = Math.min(45, rowsCnt);
            // Смещение полученных записей
            ValueWrapper rowsOffset = new ValueWrapper(0);

            // First searches backwards from just before the cache, block by block, until the row
            // is found or index 0 is reached.
            for (int rowIndexStart = _rowsCacheOffset - 1; rowIndexStart >= 0;
                 rowIndexStart = Math.max(0, rowIndexStart - rowsCount)) {

                // These blocks are only searched and never stored in the cache. A block ends at
                // rowIndexStart and never starts before row 0.
                int blockStart = Math.max(0, rowIndexStart - rowsCount + 1);
                LinkedHashMap<ValueWrapper, IdDataGridRow> rowsCache =
                        fillRowsCache(blockStart, rowIndexStart - blockStart + 1, rowsOffset);
                row = rowsCache != null ? getRowIndex(rowId, rowsCache.values(), (Integer) rowsOffset.getValue()) : -1;
                if (row >= 0 || rowIndexStart <= 0) {
                    break; // for
                }
            }
            if (row < 0) {
                // Then searches forwards from the end of the cache to the last row.
                for (int rowIndexStart = _rowsCache != null ? _rowsCacheOffset + _rowsCache.size() : 0; rowIndexStart < rowsCnt;
                     rowIndexStart = Math.min(rowsCnt - 1, rowIndexStart + rowsCount)) {

                    // A block holds the rows from rowIndexStart up to the last one, at most rowsCount.
                    LinkedHashMap<ValueWrapper, IdDataGridRow> rowsCache =
                            fillRowsCache(rowIndexStart, Math.min(rowsCount, rowsCnt - rowIndexStart), rowsOffset);
                    row = rowsCache != null ? getRowIndex(rowId, rowsCache.values(), (Integer) rowsOffset.getValue()) : -1;
                    if (row >= 0 || rowIndexStart >= rowsCnt - 1) {
                        break; // for
                    }
                }
            }

        }
        if (row >= 0) {
            beginEdit(column, row);
        }
    }

    @Override
    protected void updateCellTemplateParams(Object info, Column column, int row, boolean isSelected, boolean isEditing,
            Rect cellBounds, Object cellData) {

        super.updateCellTemplateParams(info, column, row, isSelected, isEditing, cellBounds, cellData);

        boolean isTextCellTemplate = (info instanceof GridElements.TextCellTemplate.TextCellParams);

        if ((row < 0) && isTextCellTemplate) {

            ((GridElements.TextCellTemplate.TextCellParams)info).setTextFont(getHeaderFont());
        }

        if((row >= 0) && isTextCellTemplate)
        {

            // Цвет текста ячейки, иначе цвет текста строки (-1 - не задан)
            IdDataGridRow obj = getRow(row);

            if(obj != null) {

                GridRow rowData = obj.getRowData();
                if(rowData != null)
                {

                        int cellTextColor = rowData.getCellTextColor(column.getIndex());
                        if(cellTextColor == -1) {
                          cellTextColor = rowData.getTextColor();
                        }
                        if(cellTextColor != -1) {
                          ((GridElements.TextCellTemplate.TextCellParams)info).setTextColor(cellTextColor);
                        }

                } // if(rowData != null)
              } // if(obj != null)

        } // if((row >= 0) && isTextCellTemplate)

    }

    /**
     * Returns the position of the first row with an equal id plus offset, or -1 when none matches.
     */
    public static int getRowIndex(ValueWrapper rowId, Collection<IdDataGridRow> rowsCache, int offset) {
        boolean found = false;
        int index = -1;
        for (IdDataGridRow rowCache : rowsCache) {
            ++index;
            if (rowCache.getId().equals(rowId)) {
                found = true;
                break;
            }
        }
        return found ? index + offset : -1;
    }

    public void refreshRows(ValueWrapper rowId) {
        // A null id drops the whole cache so all rows are reloaded.
        if (rowId == null) {
            resetCache();
        }
        else
        {   int row = _rowsCache != null ? getRowIndex(rowId, _rowsCache.values(), _rowsCacheOffset) : -1;
            if (_rowsCache != null && row >= 0) {
                GridRow[] rows = new GridRow[1];
                Arrays.fill(rows, null);
                Object[] keys = new Object[1];
                Arrays.fill(keys, null);
                // The cache index is passed as the source index, which holds because the index
                // includes the cache offset.
                int actualCount = EventHelper.NotifyDataGridSelect(_wrapperPtr, row, 1, rows, keys);
                actualCount = Math.min(actualCount, 1);
                if (actualCount > 0) {
                   // Replaces the cached row under the same key; if the wrapper returns no row the
                   // key is removed from the cache.
                   _rowsCache.put(rowId, new IdDataGridRow(rowId, rows[0] != null ? rows[0].cloneObject() : null));
                }
                else {
                   _rowsCache.remove(rowId);
                }
            }
        }

        recalcScroll();
        invalidate();
    }

    public void setCurrentRow(int row) {
        int column = getCurrentColumn();
        // Without a current column the first column is used, or -1 when there are no columns.
        if (column < 0) {
            column = getColumnsCount() > 0 ? 0 : -1;
        }
        setCurrentCell(row, column);
    }

}
