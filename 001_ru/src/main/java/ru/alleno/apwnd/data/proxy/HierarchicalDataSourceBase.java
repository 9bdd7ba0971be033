package ru.alleno.apwnd.data.proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.data.IHierarchicalDataSource;

/**
 * Hierarchical data source filled by the core: elements by their core pointers (0 is the root),
 * each with its parent, group flag and field values.
 */
public class HierarchicalDataSourceBase implements IHierarchicalDataSource, IWrapped {
    private long _wrapperPtr = 0;

    private final Item _root = new Item(0, null, true);
    private final Map<Integer, Item> _items = new HashMap<>();
    private Item _current = _root;

    public HierarchicalDataSourceBase() {
        _items.put(0, _root);
    }

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /** Adds the element itemPtr at the end of the group parentPtr (0: the root). */
    public void addItem(int parentPtr, int itemPtr, boolean isGroup) {
        Item parent = _items.get(parentPtr);
        if (parent == null)
            parent = _root;
        Item item = new Item(itemPtr, parent, isGroup);
        parent.children.add(item);
        _items.put(itemPtr, item);
    }

    public void setCellData(int itemPtr, String member, Object value) {
        Item item = _items.get(itemPtr);
        if (item != null)
            item.cells.put(member, value);
    }

    /** Removes all elements; the root becomes current. */
    public void clear() {
        _root.children.clear();
        _items.clear();
        _items.put(0, _root);
        _current = _root;
    }

    /** The element with the core pointer, or null. */
    public IHierarchicalDataSourceItem prtToItem(int itemPtr) {
        return _items.get(itemPtr);
    }

    @Override
    public int getItemsCount() {
        return _current.children.size();
    }

    @Override
    public IHierarchicalDataSourceItem getItem(int index) {
        return _current.children.get(index);
    }

    @Override
    public long getItemId(int index) {
        return _current.children.get(index).ptr;
    }

    @Override
    public IHierarchicalDataSourceItem getCurent() {
        return _current;
    }

    @Override
    public void setCurent(IHierarchicalDataSourceItem item) {
        if (item instanceof Item)
            _current = (Item) item;
    }

    private static class Item implements IHierarchicalDataSourceItem {
        final int ptr;
        final Item parent;
        final boolean group;
        final List<Item> children = new ArrayList<>();
        final Map<String, Object> cells = new HashMap<>();

        Item(int ptr, Item parent, boolean group) {
            this.ptr = ptr;
            this.parent = parent;
            this.group = group;
        }

        @Override
        public boolean isGroupItem() {
            return group;
        }

        @Override
        public Object getCellData(String member) {
            return cells.get(member);
        }

        @Override
        public IHierarchicalDataSourceItem getParent() {
            return parent;
        }
    }
}
