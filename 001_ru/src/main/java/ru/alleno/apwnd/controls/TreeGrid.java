/*
 * Displays a hierarchy of rows in a grid by keeping a flattened list of the visible rows and
 * mapping GridBase's row indexes onto it. A hidden root node at level -1 owns that flat list, and
 * top-level rows are its children. Each insert, remove, collapse, expand and sort on a TreeGridRow
 * updates the list held by the nearest ancestor that is either the root or collapsed. Cell access,
 * editing and drawing look rows up by flat index, and column 0 is indented per level, with a
 * handle for rows that have children and level markers for the current row. Changes to the root's
 * list clamp the vertical scroll and repaint the grid.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.proxy.GridHelper;
import ru.alleno.apwnd.graphics.SquareBoundShape;

/**
 * Иерархическая таблица
 * Используется классы, реализующие шаблоны из пакета {@link ru.alleno.apwnd.controls.GridElements}
 * При этом используется объявленный в {@link ru.alleno.apwnd.controls.TreeGrid} класс {@link ru.alleno.apwnd.controls.TreeGrid.TreeGridRow}
 * 
 */
public class TreeGrid<TColumn extends GridBase.Column> extends GridBase<TColumn>
{
    /**
     * Read from a dimension resource for each instance; every level of indentation, and the space
     * for a row's handle, takes one section of this width.
     */
    public final int LEVELSECTIONWIDTH=(int)getResources().getDimension(R.dimen.tree_level_section_width);
    //ширина секции для отображения маркера иерархии уровня
    public static final int HANDLERIGHTMARGIN=0;
    //зазор между графическим маркером и содержимым
    public static final int LEFTPADDING=2;
    //отступ таблицы слева

    private TreeGridRow _root=new TreeGridRow()
    {
        // Root reports level -1 so its children, the top-level rows, are at level 0 and use the
        // first indentation section.
        @Override
        public int getLevel()
        {
            return -1;
        }

        // Root must stay expanded, because its _plainView is the flat list every grid row index is
        // looked up in, so collapsing it is refused.
        @Override
        public void setCollapsed(boolean collapsed)
        {
            throw new UnsupportedOperationException();
        }

        // Runs whenever the root's flat list changes, unless a sort has suppressed it.
        @Override
        protected void plainViewChanged()
        {
            super.plainViewChanged();
            // After rows disappear, the old vertical offset may exceed the new maximum, so it is
            // clamped; when setGridScroll reports false, the grid is repainted here instead.
            if (!setGridScroll(getGridScrollX(),Math.min(getGridScrollY(),getMaxScrollY())))
                invalidate();
        }
    };

    public TreeGrid(Context context, int left, int top,
			int width, int height) {
		// Cells are laid out by a RelativeCellsLayout.
		super(context,new GridElements.RelativeCellsLayout(context), left, top, width, height);
	}

	/**
	 * Инициализация объекта
	 * @param context 
	 */
	public TreeGrid(Context context)
    {
        this(context, 0, 0, 0, 0);
    }

	@Override
	public final Object getCellData(int column, int row)
    {
        // The flat row index is mapped to its tree node; a node built without row data yields null
        // for every column.
        GridElements.GridRow rw=getRowByPlainIndex(row).getRowData();
        if (rw!=null)
            return rw.getCellData(column);
        else
            return null;
	}

    /**
     * Returns null instead of throwing for indexes outside the current flat list, e.g. -1 when no
     * row is current.
     */
    public TreeGridRow getRowByPlainIndex(int plainIndex)
    {
        if (plainIndex >= 0 && plainIndex < _root.getVisibleDescendantsCount())
            return _root.getVisibleDescendant(plainIndex);
        else
            return null;
    }

	@Override
	protected void setCellDataCore(int columnIndex, int rowIndex, Object value)
    {
        // The row index is a position in the root's flat list; the value is dropped when the node
        // has no row data.
        GridElements.GridRow row=_root.getVisibleDescendant(rowIndex).getRowData();
        if (row!=null)
            row.setCellData(columnIndex,value);
	}

    /**
     * Возвращает корневой узел элементов таблицы
     * @return Корневой узел
     */
    public TreeGridRow getRoot()
    {
        return _root;
    }

	/**
	 * Возвращает количество отображаемых строк на экране
	 */
	@Override
    public int getRowsCount()
    {
        // Counts only rows not hidden under a collapsed ancestor, which is the numbering GridBase
        // uses for rows.
        return _root.getVisibleDescendantsCount();
	}

    /**
     * This count and getRootRow refer only to direct children of the root, not to nested rows.
     */
    public int getRootRowsCount()
    {
        return _root.getChildrenCount();
    }

    public TreeGridRow getRootRow(int index)
    {
        return _root.getChild(index);
    }

	/**
	 * Добавляет указанную колонку.
     * Равносильно {@link GridBase#addColumn(GridBase.Column)}
	 */
    @Override
    public void addColumn(TColumn column)
    {
        super.addColumn(column);
	}

	/**
	 * Удаляет колонку с указанным индексом.
	 * @return false если не удалось удалить столбец (например, неправильно задан индекс)
	 */
	@Override
	public boolean removeColumn(int columnIndex)
    {
        boolean res=super.removeColumn(columnIndex);
        return res;
	}

    /**
     * Добавляет узел к иерархии в целом
     * @param rootRow Добавляемый узел. Более не должен использоваться в предыдущей иерархии узлов
     */
    public void addRootRow(TreeGridRow rootRow)
    {
        _root.addChild(rootRow);
    }

    /**
     * Вставляет узел к иерархии в целом
     * @param index Индекс вставляемого узла среди дочерних узлов усла root
     * @param rootRow Добавляемый узел. Более не должен использоваться в предыдущей иерархии узлов
     */
    public void insertRootRow(int index, TreeGridRow rootRow)
    {
        _root.insertChild(index,rootRow);
    }

    /**
     * Удаляет указанный узел из иерархии в целом
     * @param rootRow Узел для удаления. Должен являться дочерним по отношению к root.
     */
    public void removeRootRow(TreeGridRow rootRow)
    {
        _root.removeChild(rootRow);
    }

    /**
     * Удаляет дочерний узел root по указанному индексу
     */
    public void removeRootRowAt(int rootIndex)
    {
        _root.removeChildAt(rootIndex);
    }

    public void clearRows()
    {
        _root.clearChildren();
        // Selection is cleared after the rows are gone, since the old row indexes no longer refer
        // to these rows.
        clearSelection();
    }

	/**
	 * Переопределяется чтобы иметь возможность подвинуть область ввода в зависимости от уровня иерархии текущего элемента, если это 0-я колонка
	 */
	@Override 
	protected boolean beginEdit(GridBase.Column col, int row, Rect cellBounds, Object value,Integer initialKeyCode,Integer initialKeyUnicodeChar)
    {
		// Only the first visible column carries the indentation, so the editor is moved right past
		// the level sections and handle to cover just the data area.
		if (col.getVisibleIndex()==0)
            cellBounds.left+=getDataAreaLeft(row);
		return super.beginEdit(col, row, cellBounds, value, initialKeyCode, initialKeyUnicodeChar);
	}
	
    /**
     * Левый край для 0й колонки с учетом иерархии.
     */
    public int getDataAreaLeft(int row)
    {
        TreeGridRow trRow=_root.getVisibleDescendant(row);
        // One section per level plus one for the row's own handle: with a section width of 20, a
        // level-1 row starts at 2 + 20*2 + 0 = 42.
        int res=LEFTPADDING +LEVELSECTIONWIDTH*(trRow.getLevel()+1)+HANDLERIGHTMARGIN;
        return res;
    }


	
    /**
     * Прямоугольник хендла.
     * @param level Уровень узда, для которого надо получить координаты хендла
     * @param rowHeight Высота узла, для которого надо получить хендл
     */
    public Rect getHandleRect(int level,int rowHeight)
    {
        // The handle is a square no larger than the section or the row, centred in the section of
        // the given level: with width 20, height 16 and level 1, hsize=16, cx=2+20+2=24, cy=0,
        // giving (24,0,40,16).
        int hsize=Math.min(LEVELSECTIONWIDTH,rowHeight);
        int cx=LEFTPADDING + LEVELSECTIONWIDTH*level+(LEVELSECTIONWIDTH-hsize)/2;
        int cy=(rowHeight-hsize)/2;
        Rect res=new Rect(cx,cy,cx+hsize,cy+hsize);
        return res;
    }

	

	@Override
	protected void preDrawCell(Canvas canvas, GridBase.Column col, int row, Rect cellBounds, Object value)
    {
		// For column 0 the indentation region is clipped away and the origin moved to its right
		// edge, so the base drawing starts after the level sections; right is reduced so the width
		// stays inside the original cell. Nothing is shifted when the clip comes out empty.
		if (col.getVisibleIndex()==0)
        {
            int clipLeft=getDataAreaLeft(row);
            if (canvas.clipRect(clipLeft,0,cellBounds.width(),cellBounds.height()))
            {
                canvas.translate(clipLeft,0);
                cellBounds.right-=clipLeft;
            }
		}
		super.preDrawCell(canvas, col, row, cellBounds, value);
	}
	
    @Override
    protected void postDrawCell(Canvas canvas, GridBase.Column col, int row, Rect cellBounds, Object value)
    {
        super.postDrawCell(canvas, col, row, cellBounds, value);
        if (col.getVisibleIndex() == 0)
        {
            // State is saved because the clip and translation below serve only the markers and
            // handle and are undone by restore.
            canvas.save();

            Rect drawBounds = new Rect(cellBounds);
            // drawBounds is adjusted by prepareDrawable for the cell holder drawable and its
            // state; markers and handle are then clipped horizontally to it and shifted by how far
            // its left edge moved.
            GridElements.TextCellTemplate.prepareDrawable(getCellHolderDrawable(), getCellDrawableState(col, row), drawBounds);
            Rect clip = canvas.getClipBounds();
            if (canvas.clipRect(drawBounds.left, clip.top, drawBounds.right, clip.bottom))
            {
                canvas.translate(drawBounds.left - cellBounds.left, 0);

                TreeGridRow trRow = _root.getVisibleDescendant(row);
                int level = trRow.getLevel();

                //рисуем маркеры уровней иерархии для текущего элемента
                if (getCurrentRow() == row)
                {
                    // Markers are drawn only for the current row, one per ancestor below the root,
                    // starting in section level-1 and moving left: a level-2 row gets markers in
                    // sections 1 and 0, and a top-level row gets none, because its parent is the
                    // root, whose parent is null.
                    int section = level - 1;
                    Drawable drawable = getLevelMarkerDrawable();
                    TreeGridRow currRow = trRow.getParent();
                    while (currRow.getParent() != null)
                    {
                        int left = LEFTPADDING + LEVELSECTIONWIDTH * section;
                        drawable.setBounds(left, 0, left + LEVELSECTIONWIDTH, cellBounds.height());
                        drawable.draw(canvas);
                        currRow = currRow.getParent();
                        section--;
                    }
                }

                //рисуем хендл для текущего элемента
                if (trRow.hasChildren())
                {
                    Drawable hnd;
                    if (trRow.isCollapsed())
                        hnd = getCollapsedHandleDrawable();
                    else
                        hnd = getExpandedHandleDrawable();
                    // The handle sits in the section of the row's own level, just left of the data
                    // area that getDataAreaLeft starts one section later.
                    Rect hndRect = getHandleRect(level, cellBounds.height());
                    hnd.setBounds(hndRect);
                    hnd.draw(canvas);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Static, so the drawable is created once from the first grid's resources and shared by every
     * TreeGrid instance, as are the two handle drawables below.
     */
    private static Drawable _levelMarker=null;
    private Drawable getLevelMarkerDrawable()
    {
        if (_levelMarker==null)
        {
            ShapeDrawable drw=new ShapeDrawable(new SquareBoundShape(new OvalShape(),getResources().getDimension(R.dimen.tree_level_mark_radius)));
            drw.getPaint().setColor(getResources().getColor(R.color.tree_level_mark));
            drw.getPaint().setStyle(Paint.Style.FILL);
            _levelMarker=drw;
        }
        return _levelMarker;
    }

    private static Drawable _expandedHandle=null;
    private Drawable getExpandedHandleDrawable()
    {
        if (_expandedHandle==null)
        {
            _expandedHandle=getResources().getDrawable(R.drawable.tree_handle_expanded);
        }
        return _expandedHandle;
    }




    /**
     * A right triangle in a unit square with its right angle at (1,1); PathShape scales it to the
     * drawable's bounds.
     */
    private Path getHandlePath()
    {
        Path path=new Path();
        path.moveTo(1, 0);
        path.lineTo(1, 1);
        path.lineTo(0, 1);
        path.close();
        return path;
    }

    /**
     * Fills the given path with the tree handle colour, wrapped in a SquareBoundShape sized by the
     * expanded handle dimension.
     */
    private ShapeDrawable getHandleDrawable(Path path)
    {
        ShapeDrawable drw=new ShapeDrawable();
        drw.setShape(new SquareBoundShape(new PathShape(path,1,1),getResources().getDimension(R.dimen.tree_handle_expanded_size)));
        drw.getPaint().setColor(getResources().getColor(R.color.tree_handle));
        drw.getPaint().setStyle(Paint.Style.FILL);
        return drw;
    }

    private static Drawable _collapsedHandle=null;
    private Drawable getCollapsedHandleDrawable()
    {
        if (_collapsedHandle==null)
        {
            _collapsedHandle=getResources().getDrawable(R.drawable.tree_handle_collapsed);
        }
        return _collapsedHandle;
    }

    public Iterator<? extends TreeGridRow> getRootRowsIterator()
    {
        return _root.getChildrenIterator();
    }

    public Iterator<? extends TreeGridRow> getAllRowsIterator()
    {
        return _root.getDescendantsIterator();
    }

    /**
     * Returns -1 for a node hidden under a collapsed ancestor or not attached under this grid's
     * root.
     */
    public int getPlainViewIndex(TreeGridRow row)
    {
        return _root._plainView.indexOf(row);
    }

    public void beginEdit(TreeGridRow row,int column)
    {
        // GridBase.beginEdit takes the column first and the row second; for a row that is not
        // visible, the row index passed is -1.
        beginEdit(column,getPlainViewIndex(row));
    }

/**
 * Any open edit is cancelled first, since cell positions change. The current row is remembered as
 * a node and found again after sorting, so the selection follows the same row to its new flat
 * position; with no valid current row, indexOf(null) gives -1.
 */
public void sort(int columnIndex, boolean ascending)
{
    cancelEdit();
    int selectedRow=getCurrentRow();
    TreeGridRow selectedRowObj=null;
    if (selectedRow>=0 && selectedRow<getRowsCount())
        selectedRowObj=_root.getVisibleDescendant(selectedRow);
    _root.sort(columnIndex,ascending);
    selectedRow=_root._plainView.indexOf(selectedRowObj);
    setCurrentCellSilent(selectedRow,getCurrentColumn());
}
    /**
     * A node of the hierarchy. A node with no parent, or a collapsed one, owns a _plainView list
     * holding its shown descendants in display order; an expanded attached node has no list and
     * forwards every list operation to its parent, so each change lands in the nearest collapsed
     * ancestor or the root.
     */
    public class TreeGridRow
    {
        private TreeGridRow _parent=null;
        private ArrayList<TreeGridRow> _children=new ArrayList<TreeGridRow>();
        private GridElements.GridRow _rowData=null;
        private boolean _collapsed=false;
        private List<TreeGridRow> _plainView=null;
        /**
         * Number of descendants shown when this node is expanded, not counting rows hidden below a
         * collapsed descendant; it is updated at each node the change passes on the way up to the
         * list owner.
         */
        private int _visibleDescendantsCount=0;
        /**
         * Set by sort on the sorting node, so rows moved one at a time don't send notifications
         * until the end.
         */
        private boolean _suppressPlainViewChanged=false;

        public TreeGridRow(GridElements.GridRow rowData)
        {
            // A new node has no parent, so it starts as the owner of its own flat list.
            this._plainView=new ArrayList<TreeGridRow>();
            setRowData(rowData);
        }
        public TreeGridRow()
        {
           this(null);
        }
        public boolean hasChildren()
        {
            return !_children.isEmpty();
        }
        public TreeGridRow getParent()
        {
            return _parent;
        }

        public TreeGridRow insertChild(int index,TreeGridRow row)
        {
            // A node can belong to only one parent; it must be removed from its old parent first.
            if (row.getParent()!=null)
                throw new InvalidParameterException("TreeGridRow already has parent");
            _children.add(index,row);
            row._parent=this;

            ArrayList<TreeGridRow> addedRows=new ArrayList<TreeGridRow>();
            addedRows.add(row);
            // A detached expanded node keeps its descendants in its own list; once attached, they
            // move into the ancestor's list and the node drops its own, since it now forwards to
            // the parent.
            if (!row.isCollapsed())
            {
                addedRows.addAll(row._plainView); //тривиальный случай - если добавляемая строка развернута
                row._plainView=null;
            }

            TreeGridRow prev;
            if (index>0)
                prev=_children.get(index-1);
            else
                prev=this;
            // New rows go right after the previous sibling and its shown descendants, or right
            // after this node when inserted first. Example: with root list [A, A1, A2, B],
            // inserting C at index 1 gives prev=A, offset=2, and position 0+2+1=3, so the list
            // becomes [A, A1, A2, C, B].
            plainViewAddDescendants(prev, addedRows,(index>0 && !prev.isCollapsed()?prev.getVisibleDescendantsCount():0));

            return row;
        }

        public TreeGridRow addChild(TreeGridRow row)
        {
            return insertChild(_children.size(),row);
        }

        public TreeGridRow addChild()
        {
            TreeGridRow row=new TreeGridRow();
            addChild(row);
            return row;
        }

        public void removeChild(TreeGridRow row)
        {
            // The current row is captured as a node before the list changes, so listeners can be
            // told when the removed row was the current one.
            TreeGridRow currRow=TreeGrid.this.getRowByPlainIndex(TreeGrid.this.getCurrentRow());
            if (_children.remove(row))
            {
                row._parent = null;
                int toDelCount;
                if (row.isCollapsed())
                    toDelCount=0;
                else
                    toDelCount=row.getVisibleDescendantsCount();
                toDelCount++; //кроме потомков, надо удалить еще и саму строку
                // Removal starts at the row itself (offset 0), so removed[0] is the row and the
                // rest are its shown descendants.
                List<TreeGridRow> removed=plainViewRemoveDescendants(row,0,toDelCount);
                if (!row.isCollapsed())
                {
                    // The descendants are given back to the now detached row as its own list, so
                    // it can be inserted elsewhere with its subtree intact.
                    row._plainView = (removed.size() > 1 ? removed.subList(1, removed.size()) : new ArrayList<TreeGridRow>());
                }
                // Flat indexes after the removed block have shifted; the grid is repainted when
                // recalcCurrentCell reports a change.
                if (recalcCurrentCell())
                    invalidate();
                if (currRow==row)
                    invokeCurrentCellChanged(getCurrentRow(),getCurrentColumn());
            }
        }
        public void removeChildAt(int index)
        {
            removeChild(_children.get(index));
        }

        public void clearChildren()
        {
            for (TreeGridRow child:_children)
            {
                if (!child.isCollapsed())
                    child._plainView=new ArrayList<TreeGridRow>(getVisibleDescendantsSubList(child, 0, child.getVisibleDescendantsCount()));
                child._parent=null;
            }
            _children.clear();
            // Removes every shown descendant; these start one position after this node, or at 0
            // when this node owns the list.
            plainViewRemoveDescendants(this,1,getVisibleDescendantsCount());
        }

        public TreeGridRow getChild(int index)
        {
            return _children.get(index);
        }

        public int getChildrenCount()
        {
            return _children.size();
        }

        public int getIndex()
        {
            // Returns -1 for the root and for detached nodes.
            return (_parent!=null ? _parent._children.indexOf(this) : -1);
        }

        public boolean isCollapsed()
        {
            return _collapsed;
        }

        /**
         * Collapsing moves the shown descendants out of the ancestor's list into this node's own
         * list; expanding puts them back right after this node. A detached node only changes the
         * flag, since it keeps its own list in both states. This node's own count stays the same;
         * only the ancestors' counts change.
         */
        public void setCollapsed(boolean collapsed)
        {
            if (_collapsed!=collapsed)
            {
                _collapsed=collapsed;
                if (_parent!=null)
                {
                    if (collapsed)
                        _plainView=_parent.plainViewRemoveDescendants(this,1,_visibleDescendantsCount);
                    else
                    {
                        _parent.plainViewAddDescendants(this,_plainView,0);
                        _plainView=null;
                    }
                }
            }
        }

        /**
         * Counts parents up to the hidden root, which returns -1, so top-level rows are at 0; a
         * detached node is also at 0.
         */
        public int getLevel()
        {
            return (_parent!=null?_parent.getLevel()+1:0);
        }

        public boolean isRoot()
        {
            // True for top-level rows, for detached nodes and for the hidden root itself.
            return (_parent==null || _parent==_root);
        }

        public int getVisibleDescendantsCount()
        {
            return _visibleDescendantsCount;
        }

        //The difference between plainViewAddDescendants and plainViewRemoveDescendants is that the add-function adds N-th number of subsequent siblings as a single block of rows while remove-function removes consecutive rows
        protected final void plainViewAddDescendants(TreeGridRow insertAfter,Collection<TreeGridRow> addedRows,int offset)
        {
            // The count is raised on this node and on each ancestor the call is forwarded to, up
            // to the list owner.
            _visibleDescendantsCount+=addedRows.size();
            if (_parent==null || isCollapsed()) //базовый случай - добавление строки с плоским представлением
            {
                int index = _plainView.indexOf(insertAfter);
                // Rows are inserted offset places after insertAfter; when insertAfter is the owner
                // itself, indexOf gives -1, so the block starts at position offset.
                _plainView.addAll(index + offset + 1, addedRows);
                invokePlainViewChanged();
            }
            else //вместо обновления строки в просто плоском представлении обновляем ее в составе предка
                _parent.plainViewAddDescendants(insertAfter,addedRows,offset);
        }

        /**
         * Removes removedCount consecutive rows, starting index places after rowChanged in the
         * owner's list, and returns them in their original order; counts are lowered on the way
         * up, as when adding.
         */
        protected final List<TreeGridRow> plainViewRemoveDescendants(TreeGridRow rowChanged, int index, int removedCount)
        {
            _visibleDescendantsCount-=removedCount;
            List<TreeGridRow> removed;
            if (_parent==null || isCollapsed()) //базовый случай - плоское представление
            {
                int removeIndex=_plainView.indexOf(rowChanged)+index;
                removed=new ArrayList<TreeGridRow>();
                for(int i=0;i<removedCount;i++)
                {
                    removed.add(_plainView.get(removeIndex));
                    // Removing at the same position each time takes the next row of the block,
                    // since later rows shift down.
                    _plainView.remove(removeIndex);
                }
                invokePlainViewChanged();
            }
            else //вместо обновления строки в просто плоском представлении обновляем ее в составе предка
                removed=_parent.plainViewRemoveDescendants(rowChanged,index,removedCount);
            return removed;
        }

        /**
         * Returns the row index+1 places after relativeTo in the owner's list, i.e. the index-th
         * row shown below it.
         */
        protected TreeGridRow getVisibleDescendant(TreeGridRow relativeTo,int index)
        {
            TreeGridRow res;
            if (_parent==null || _collapsed) //базовый случай - плоское представление
                 res=_plainView.get(_plainView.indexOf(relativeTo)+index+1);
            else //вместо поиска строки в просто плоском представлении ищем ее в составе предка
                res=_parent.getVisibleDescendant(relativeTo,index);
            return res;
        }

        /**
         * The returned list is a view of the owner's list, so it changes when that list changes.
         */
        protected List<TreeGridRow> getVisibleDescendantsSubList(TreeGridRow relativeTo, int offset, int count)
        {
            List<TreeGridRow> result;
            if (_parent==null || _collapsed) //базовый случай - плоское представление
            {
                int index=_plainView.indexOf(relativeTo)+offset+1;
                result=_plainView.subList(index,index+count);
            }
            else //вместо поиска строк в просто плоском представлении ищем их в составе предка
                result=_parent.getVisibleDescendantsSubList(relativeTo, offset, count);
            return result;
        }

        /**
         * Notifies through plainViewChanged unless a sort on this node has suppressed it.
         */
        public final void invokePlainViewChanged()
        {
            if (!_suppressPlainViewChanged)
                plainViewChanged();
        }

        /**
         * Does nothing by default; the hidden root overrides it to adjust scrolling and repaint.
         */
        protected void plainViewChanged()
        {
        }


    /**
     * Адрес видимой (в том числе в свёрнутых группах) строки.
     */
    public TreeGridRow getVisibleDescendant(int index)
        {
            // The list owner indexes its own list directly, since that list starts with its first
            // descendant; other nodes look up rows relative to themselves in the ancestor's list.
            // An out-of-range index gives null.
            return (index>=0 && index<getVisibleDescendantsCount()?
                    (_parent==null || _collapsed
                             ? _plainView.get(index)
                             : _parent.getVisibleDescendant(this,index)
                    )
                    :null
            );
        }


        public GridElements.GridRow getRowData()
        {
            return _rowData;
        }

        public void setRowData(GridElements.GridRow rowData)
        {
            _rowData=rowData;
        }

        /**
         * Children are sorted depth first; then each child's block is taken out of the list, the
         * children are reordered by GridHelper.compareGridRows on their row data, and the blocks
         * are put back in the new order.
         */
        protected void sort(final int column,final boolean ascending)
        {
            if (getChildrenCount()>0)
            {
                // When sorting starts at the root, which owns the grid's flat list, this flag
                // stays set during the nested child sorts, so their list changes don't trigger
                // scrolling or repainting.
                _suppressPlainViewChanged=true;
                for(TreeGridRow child:_children)
                {
                    child.sort(column,ascending);

                    int visDescendantsCount=(!child.isCollapsed() && child.getParent()!=null && child.getChildrenCount()>0?child.getVisibleDescendantsCount():0);
                    // A collapsed or childless child removes only itself; an expanded one also
                    // removes its shown descendants, which are kept in its own list until they are
                    // reinserted.
                    List<TreeGridRow> removed=plainViewRemoveDescendants(child,0,visDescendantsCount+1);
                    if (removed.size()>1)
                        child._plainView=removed.subList(1,visDescendantsCount+1);
                }


                final int colIndex=column;
                final boolean asc=ascending;
                Collections.sort(_children, new Comparator<TreeGridRow>()
                {
                    @Override
                    public int compare(TreeGridRow o1, TreeGridRow o2)
                    {
                        return GridHelper.compareGridRows(TreeGrid.this,o1.getRowData(),o2.getRowData(),colIndex,asc);
                    }
                });

                ArrayList<TreeGridRow> rows=new ArrayList<TreeGridRow>();
                // Each block is inserted directly after this node, so going from the last child to
                // the first leaves them in sorted order: for [X, Y, Z] the list grows Z, then Y Z,
                // then X Y Z.
                for(int i=getChildrenCount()-1;i>=0;i--)
                {
                    TreeGridRow child=getChild(i);
                    rows.clear();
                    rows.add(child);
                    if (!child.isCollapsed() && child.getParent()!=null && child.getChildrenCount()>0)
                    {
                        rows.addAll(child._plainView);
                        child._plainView = null;
                    }
                    plainViewAddDescendants(this, rows, 0);
                }
                _suppressPlainViewChanged=false;
                // One notification covers the whole sort.
                invokePlainViewChanged();
            }
        }

        /**
         * Iterates over direct children only, in their current order.
         */
        public Iterator<? extends TreeGridRow> getChildrenIterator()
        {
            return _children.iterator();
        }

        /**
         * Walks every descendant in depth-first pre-order, including rows under collapsed nodes;
         * this node itself is not returned.
         */
        public Iterator<? extends TreeGridRow> getDescendantsIterator()
        {
            return new DescendantsIterator();
        }

        class DescendantsIterator implements Iterator<TreeGridRow>
        {
            private TreeGridRow _next=null;

            public DescendantsIterator()
            {
                // Starts at the first child; a node without children gives an empty iteration.
                if (getChildrenCount()>0)
                    _next=getChild(0);
            }

            @Override
            public boolean hasNext()
            {
                return (_next!=null);
            }

            @Override
            public TreeGridRow next()
            {
                if (_next==null)
                    throw new NoSuchElementException();

                TreeGridRow curr=_next;
                _next=null;

                // проверяем, есть ли дочерние узлы у текущего узла
                if (curr.getChildrenCount() > 0)
                    _next = curr.getChild(0);
                else
                {
                    // When curr has no children, climb towards this node until an ancestor has a
                    // later sibling, and continue there; reaching this node ends the traversal
                    // with _next left null. Example: for A with children [B[C], D], after C, B has
                    // no later child, so the walk climbs to A and continues with D.
                    TreeGridRow parent=curr;
                    int currVal=-1;
                    do
                    {
                        if (parent==TreeGridRow.this)
                            return curr;

                        currVal=parent.getIndex();
                        parent=parent.getParent();
                    }
                    while (currVal>=parent.getChildrenCount()-1); //ищем следующий дочерний для уровня выше.
                    _next=parent.getChild(currVal+1);
                }

                return curr;
            }

            @Override
            public void remove()
            {
                // Removing through the iterator is refused; nodes are removed with removeChild.
                throw new UnsupportedOperationException();
            }
        }
    }
}
