/*
 * Walks the rows of a FormatTable breadth first and hands out one row uuid per getNext call. A
 * queue holds list iterators: the head one is drained, and every row that has children adds an
 * iterator over them to the tail, so all rows of one depth come before the next depth. The type of
 * _what picks the mode. An Integer walks the dataset and returns rows by depth. A String finds the
 * row with that uuid and walks only its descendants. The queue is empty after construction, so
 * reset must run before getNext returns anything.
 */
package ru.alleno.apwnd.controls.formattable;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;

public class FormatTableIterator {
    /**
     * Dataset size seen on the last getNext call; a difference means rows were inserted or
     * removed.
     */
    private FormatTable _linkFormatTable;
    private int _elemCount;
    private Object _what;
    private int _startLevel;
    private int _level;

    /**
     * Row most recently taken from any iterator.
     */
    private FormatTableRow _last;
    /**
     * Last root row taken from the dataset iterator, used as the restart point after the dataset
     * changes size.
     */
    private FormatTableRow _lastDatasetRow;

    private long _wrapperPtr;

    /**
     * Breadth-first work queue; it is always created as a LinkedList, which getNext relies on for
     * addFirst.
     */
    private Queue<ListIterator<FormatTableRow>> _iteratorQueue;

    /**
     * The walk over the shown rows: it also holds the children of expanded rows, which come from
     * their parents' child lists, so it yields only the root rows.
     */
    private ListIterator<FormatTableRow> _datasetIterator;

    /**
     * what is cast to int here, so this constructor needs an Integer; its value becomes the depth
     * filter, where -1 means every depth.
     */
    FormatTableIterator(FormatTable linkFormatTable, Object what) {
        _linkFormatTable = linkFormatTable;
        _elemCount = _linkFormatTable.getDataset().size();

        _what = what;
        _level = (int) what;
        _startLevel = 0;

        _iteratorQueue = new LinkedList<>();
    }

    /**
     * Takes the depth separately, so what can be a uuid String.
     */
    FormatTableIterator(FormatTable linkFormatTable, Object what, int level) {
        _linkFormatTable = linkFormatTable;
        _elemCount = _linkFormatTable.getDataset().size();

        _what = what;
        _level = level;
        _startLevel = 0;

        _iteratorQueue = new LinkedList<>();
    }

    public void reset() {
        reset(0);
    }

    /**
     * In Integer mode iterPos is the dataset index to start from, and the row before it becomes
     * the restart point. In String mode the search starts at iterPos. If no row matches, or the
     * match has no children, the queue stays empty and getNext returns null.
     */
    public void reset(int iterPos) {
        _iteratorQueue.clear();

        if (_what instanceof Integer) {
            _datasetIterator = _linkFormatTable.getDataset().listIterator(iterPos);
            _lastDatasetRow = iterPos > 0 ? _linkFormatTable.getDataset().get(iterPos - 1) : null;
            _iteratorQueue.add(_datasetIterator);
        } else if (_what instanceof String) {
            // ищем строку с заданным uuid обходом дерева в ширину
            Queue<ListIterator<FormatTableRow>> iteratorQueueForFind = new LinkedList<>();
            iteratorQueueForFind.add(_linkFormatTable.getDataset().listIterator(iterPos));
            while (iteratorQueueForFind.size() != 0) {
                ListIterator<FormatTableRow> cur = iteratorQueueForFind.peek();
                if (cur.hasNext()) {
                    FormatTableRow row = cur.next();

                    // Children are queued before the uuid test, so the search also reaches rows
                    // nested at any depth.
                    if (row.hasChilds())
                        iteratorQueueForFind.add(row.getChilds().listIterator());
                    if (row.uuid().equals(_what.toString())) {
                        // get iterator to this row's childs
                        if (row.hasChilds()) {
                            _startLevel = row.levelInTree();
                            _iteratorQueue.add(row.getChilds().listIterator());
                        }
                        iteratorQueueForFind.clear();
                        return;
                    }
                } else {
                    iteratorQueueForFind.remove();
                }
            }
        }
    }

    private ListIterator<FormatTableRow> findIterator(String rowUUID) {
        return null;
    }

    /**
     * For example, if the last root row was at index 3 and two rows were inserted before it,
     * indexOf gives 5 and the walk resumes at 6. If that row was removed, indexOf gives -1 and the
     * walk restarts at 0.
     */
    public String getNext() {
        if (_what instanceof Integer) {
            if (_elemCount != _linkFormatTable.getDataset().size()) {
                _elemCount = _linkFormatTable.getDataset().size();

                // The dataset size changed since the last call, so the old iterator may be stale;
                // restart right after the last row taken from the dataset, keeping queued children.
                if (_iteratorQueue.remove(_datasetIterator)) {
                    int newPos = _lastDatasetRow == null ? 0
                            : _linkFormatTable.getDataset().indexOf(_lastDatasetRow) + 1;
                    _datasetIterator = _linkFormatTable.getDataset().listIterator(newPos);
                    ((LinkedList<ListIterator<FormatTableRow>>) _iteratorQueue).addFirst(_datasetIterator);
                }
            }
            return getNext(_level);
        } else if (_what instanceof String){
            if (_elemCount != _linkFormatTable.getDataset().size()) {
                _elemCount = _linkFormatTable.getDataset().size();
            }
            return getNext(_what.toString(), _level);
        }

        return null;
    }

    /**
     * An exhausted head iterator is dropped, and the public getNext is called again, which also
     * repeats the size check. Rows at other depths are still taken so their children get queued.
     * With level 1, for example, roots are skipped but their children are queued and then
     * returned.
     */
    private String getNext(int level) {
        while (_iteratorQueue.size() != 0) {
            ListIterator<FormatTableRow> cur = _iteratorQueue.peek();
            if (!cur.hasNext()) {
                _iteratorQueue.remove();
                return getNext();
            }

            _last = cur.next();
            // An expanded child in the shown rows comes again from its parent's child list
            if (cur == _datasetIterator && _last.hasParent())
                continue;
            // Only root rows are kept as restart points, since a collapse removes shown children
            if (cur == _datasetIterator)
                _lastDatasetRow = _last;
            if (_last.hasChilds())
                _iteratorQueue.add(_last.getChilds().listIterator());

            if (level == -1)
                return _last.uuid();

            if (level == _last.levelInTree())
                return _last.uuid();
        }

        return null;
    }

    /**
     * Returns descendants down to _startLevel + level. For a match at depth 2 and level 1, only
     * depth-3 rows are returned; deeper rows are walked but skipped. -1 in the _level field
     * returns every descendant.
     */
    private String getNext(String what, int level) {
        while (_iteratorQueue.size() != 0) {
            ListIterator<FormatTableRow> cur = _iteratorQueue.peek();
            if (!cur.hasNext()) {
                _iteratorQueue.remove();
                return getNext();
            }

            _last = cur.next();
            if (_last.hasChilds())
                _iteratorQueue.add(_last.getChilds().listIterator());

            if (_level == -1)
                return _last.uuid();

            if (_last.levelInTree() <= _startLevel + level)
                return _last.uuid();
        }

        return null;
    }
}
