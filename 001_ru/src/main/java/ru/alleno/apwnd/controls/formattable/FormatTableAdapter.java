/*
 * Keeps a tree of rows for a RecyclerView as a flat list of only the rows now shown, where each
 * expanded row is followed by its shown descendants, while the full tree lives in each row's child
 * list. Public methods find a row by uuid with a depth-first search over that list and the child
 * lists, change it, then tell the RecyclerView which positions changed. Expanding inserts a row's
 * direct children after it, and collapsing removes its shown descendants recursively; sort, addRow
 * and deleteRow build on these two steps. onBindViewHolder wires each holder's taps back to these
 * methods or to the listener given to the constructor.
 */
package ru.alleno.apwnd.controls.formattable;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;

/**
 * Targets Honeycomb because toggleBranch animates the expander with ObjectAnimator, which that API
 * level introduced.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormatTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Shown rows in display order, and its indexes are the adapter positions: roots, with each
	 * expanded row directly followed by its direct children in child-list order, each of them
	 * followed in turn by its own shown subtree.
	 */
	private List<FormatTableRow> _dataset;
	
	private int _rowMinHeight;
	private int _rowMaxHeight;
	private int _rowImageWidth;
	
	/**
	 * Receives OnRowTap and OnRowLongTap with the uuid of the tapped row.
	 */
	private IFormatTableAdapterListner _IFormatTableAdapterListner;
	
	/**
	 * Uuid of the row that bind highlights when _highlightCurrentRow is set; null until
	 * currentRow(String) stores one.
	 */
	private String _currentRowUuid;
	
	/**
	 * Values for _expandMode, passed in as plain ints through expandAfterTap. With 0 a row tap
	 * goes to the listener and the expander toggles. With 1 a tap on a row with children toggles
	 * it. With 2 the expander of a row with children reports a tap instead of toggling.
	 */
	private final int EXPAND_MODE_STANDART = 0;
	private final int EXPAND_MODE_IF_HAS_CHILD = 1;
	private final int EXPAND_MODE_PROGRAMM_ONLY = 2;
	private int _expandMode;
	
	/**
	 * _selectedMode makes a row tap flip the row's checked flag and lets setCheck and setRowCheck
	 * act; _highlightCurrentRow makes bind highlight the row matching _currentRowUuid.
	 */
	private boolean _selectedMode;
	private boolean _highlightCurrentRow;
	
	private Font _font;
	
	/**
	 * Picks the item layout in onCreateViewHolder and is passed to each holder's setup on every
	 * bind.
	 */
	private FormatTableMode _mode;
	
	/**
	 * Returns the live list of shown rows, not the full tree.
	 */
	public List<FormatTableRow> getDataset()
	{
		return _dataset;
	}
	
	/**
	 * Passed to every holder's setup and kept current by detectUnchildState; it starts true
	 * because an empty table has no parent rows.
	 */
	private boolean _hideExpander;
	
	private boolean hideExpander()
	{
		return _hideExpander;
	}
	
	private void hideExpander(boolean unChild)
	{
		_hideExpander = unChild;
	}
	
	/**
	 * Starts with an empty table in TREE mode, zero row sizes, no font, expand mode 0 and hidden
	 * expanders.
	 */
	FormatTableAdapter(IFormatTableAdapterListner IFormatTableAdapterListner)
	{
		_dataset = new ArrayList<>();
		
		_rowMinHeight = 0;
		_rowMaxHeight = 0;
		_rowImageWidth = 0;
		
		_currentRowUuid = null;
		
		_expandMode = EXPAND_MODE_STANDART;
		
		_selectedMode = false;
		_highlightCurrentRow = false;
		
		_font = null;
		
		_mode = FormatTableMode.TREE;
		
		_hideExpander = true;
		
		_IFormatTableAdapterListner = IFormatTableAdapterListner;
	}
	
	/**
	 * The sizes reach each holder through setup on its next bind, so every shown row is rebound to
	 * apply them at once.
	 */
	public void rowSize(int minHeight, int maxHeight, int width)
	{
		_rowMinHeight = minHeight;
		_rowMaxHeight = maxHeight;
		_rowImageWidth = width;
		
		notifyItemRangeChanged(0, _dataset.size());
	}
	
	/**
	 * Returns the uuid last stored by currentRow(String); in highlight mode it changes only after
	 * the delayed update has run.
	 */
	public String currentRow()
	{
		return _currentRowUuid;
	}
	
	/**
	 * Takes the EXPAND_MODE values 0, 1 or 2. The tap handlers compare only against 1 and 2, so
	 * any other value acts like 0.
	 */
	public void expandAfterTap(int expandMode)
	{
		_expandMode = expandMode;
	}
	
	/**
	 * The font goes to holders as onCreateViewHolder creates them; the range notification rebinds
	 * the rows now shown.
	 */
	public void setFont(Font font)
	{
		_font = font;
		
		notifyItemRangeChanged(0, _dataset.size());
	}
	
	/**
	 * The layout is chosen when a holder is created, so a new mode changes the layouts of holders
	 * made after this call, while setup receives the mode on every bind.
	 */
	public void setMode(FormatTableMode mode)
	{
		_mode = mode;
		
		notifyItemRangeChanged(0, getItemCount());
	}
	
	/**
	 * Orders one group of sibling rows by the value stored under a single data key.
	 */
	private class RowsComparator implements Comparator<FormatTableRow>
	{
		private final String _sortingField;
		private final boolean _sortingDirection;
		
		RowsComparator(String sortingField, boolean sortingDirection)
		{
			_sortingField = sortingField;
			_sortingDirection = sortingDirection;
		}
		
		// Compares values as dates first, then as numbers, then as plain strings
		@Override
		public int compare(FormatTableRow o1, FormatTableRow o2)
		{
			// String.valueOf turns a missing key into the text "null", which is neither a date nor
			// a number and is compared as text. For example, "15.01.2020" and "01.02.2020" both
			// parse as dates, so January sorts first; "3,5" and "12" parse as 3.5 and 12.
			int compareResult = 0;
			
			if (o1 != null && o2 != null)
			{
				String o1ComparableValue = String.valueOf(o1.data().get(_sortingField));
				String o2ComparableValue = String.valueOf(o2.data().get(_sortingField));
				
				if (o1ComparableValue != null && o2ComparableValue != null)
				{
					Date o1ComparableDate = parseDate(o1ComparableValue);
					Date o2ComparableDate = parseDate(o2ComparableValue);
					
					Float o1ComparableNumber = o1ComparableDate == null ? parseNumber(o1ComparableValue) : null;
					Float o2ComparableNumber = o2ComparableDate == null ? parseNumber(o2ComparableValue) : null;
					
					if (o1ComparableDate != null && o2ComparableDate != null)
					{
						compareResult = o1ComparableDate.compareTo(o2ComparableDate);
					}
					else if (o1ComparableDate != null || o2ComparableDate != null)
					{
						// Dates sort before numbers and numbers before other text, so mixed
						// values keep one consistent order.
						compareResult = o1ComparableDate != null ? -1 : 1;
					}
					else if (o1ComparableNumber != null && o2ComparableNumber != null)
					{
						compareResult = o1ComparableNumber.compareTo(o2ComparableNumber);
					}
					else if (o1ComparableNumber != null || o2ComparableNumber != null)
					{
						compareResult = o1ComparableNumber != null ? -1 : 1;
					}
					else
					{
						// Values that are neither dates nor numbers are compared as plain
						// strings.
						compareResult = o1ComparableValue.compareTo(o2ComparableValue);
					}
					
					// Direction true flips the sign in every case, so the order between types also
					// reverses: text first, then numbers, then dates.
					if (_sortingDirection)
					{
						compareResult *= -1;
					}
				}
			}
			
			return compareResult;
		}
		
		/**
		 * A new formatter is built on each call. It is lenient by default, and parse(String) reads
		 * from the start of the text, so text after a valid dd.MM.yyyy prefix does not stop a
		 * match.
		 */
		private Date parseDate(String value)
		{
			try
			{
				return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(value);
			}
			catch (ParseException e)
			{
				return null;
			}
		}
		
		/**
		 * Commas become dots so "3,5" reads as 3.5; text that Float.valueOf rejects gives null.
		 */
		private Float parseNumber(String value)
		{
			try
			{
				return Float.valueOf(value.replaceAll(",", "."));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
	}
	
	/**
	 * Sorts the children of sortingRowUUID, or the top-level list when that uuid is null or
	 * unknown. Every expanded shown row is collapsed first, so _dataset holds only rows the sort
	 * may reorder. The rows are then expanded again in their old display order; a parent comes
	 * before its children there, so each child is back in _dataset when its turn comes.
	 */
	public void sort(@Nullable String sortingRowUUID, String sortingFieldName, boolean sortingDirection)
	{
		RowsComparator rowsComparator = new RowsComparator(sortingFieldName, sortingDirection);
		FormatTableRow sortingRow = findRow(sortingRowUUID, _dataset);
		
		List<FormatTableRow> previouslyExpandedItems = new ArrayList<>();
		
		for (FormatTableRow row : _dataset)
		{
			if (row.isExpand())
			{
				previouslyExpandedItems.add(row);
			}
		}
		
		// Collapsing a parent also collapses its shown expanded descendants, so later entries may
		// already be gone from _dataset; getRowPosition then gives -1 and collapseTo does nothing.
		for (FormatTableRow row : previouslyExpandedItems)
		{
			collapseTo(getRowPosition(row.uuid()));
		}
		
		collapseTo(_dataset.indexOf(sortingRow));
		
		// The list is sorted in place, so the new order also holds for later expands.
		Collections.sort(sortingRow != null ? sortingRow.getChilds() : _dataset, rowsComparator);
		
		for (FormatTableRow row : previouslyExpandedItems)
		{
			expandFrom(getRowPosition(row.uuid()));
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the row under parentUUID, or at the end of the top level when that uuid is null, empty
	 * or unknown, and returns the new uuid. Under a collapsed parent the row joins only the child
	 * list and stays hidden.
	 */
	public String addRow(Object picture, HashMap<String, Object> data, String formatString, String parentUUID,
		boolean isSeparatorEnabled)
	{
		FormatTableRow newRow = new FormatTableRow(picture, data, formatString, isSeparatorEnabled);
		
		if (parentUUID != null && parentUUID.length() > 0)
		{
			FormatTableRow parent = findRow(parentUUID, _dataset);
			if (parent != null)
			{
				parent.addChild(newRow);
				
				if (parent.isExpand())
				{
					FormatTableRow previousAdded;
					
					// A first child goes right after its parent; otherwise it goes after the
					// sibling that was last before it.
					if (parent.childsCount() == 1)
					{
						previousAdded = parent;
					}
					else
					{
						previousAdded = parent.getChilds().get(parent.childsCount() - 2);
					}
					
					int newRowPosition = _dataset.indexOf(previousAdded);
					
					if (newRowPosition != -1)
					{
						// Skip over the visible descendants of the previous sibling: the new row
						// goes right after the last row of its shown subtree.
						if (previousAdded != parent)
						{
							// Only last children are followed. Example: P at 3 with children A and
							// the new B, where A is expanded and shows A1 at 5 and A2 at 6; the
							// walk goes from A to A2, so B is inserted at 7.
							while (previousAdded.isExpand() && previousAdded.hasChilds())
							{
								previousAdded =
									previousAdded.getChilds().get(previousAdded.childsCount() - 1);
							}
							newRowPosition = _dataset.indexOf(previousAdded);
						}
						
						_dataset.add(newRowPosition + 1, newRow);
					}
				}
				
				// The parent is rebound so its expander shows that it now has children.
				int parentPosition = _dataset.indexOf(parent);
				if (parentPosition != -1)
				{
					notifyItemChanged(parentPosition);
				}
			}
			else
			{
				_dataset.add(newRow);
			}
		}
		else
		{
			_dataset.add(newRow);
		}
		
		int newRowPosition = _dataset.indexOf(newRow);
		// A shown row is announced to the list, which otherwise keeps its old rows.
		if (newRowPosition != -1)
		{
			notifyItemInserted(newRowPosition);
		}
		// setup receives a last-row flag, so when the new row lands at the end, the row before it
		// is rebound to lose that flag.
		if (newRowPosition != -1 && newRowPosition == _dataset.size() - 1)
		{
			notifyItemChanged(_dataset.size() - 2);
		}
		
		// A first child under a root row can turn the expanders on.
		detectUnchildState();
		
		return newRow.uuid();
	}
	
	public void clearAll()
	{
		_dataset.clear();
		notifyDataSetChanged();
		// The expanders are hidden again to match the empty table.
		hideExpander(true);
	}
	
	/**
	 * Acts only when the row is shown and its expand flag differs from state; a null view skips
	 * only the animation.
	 */
	public void expandCollapseRow(String rowUuid, boolean state, final FormatTableViewHolder view)
	{
		int position = getRowPosition(rowUuid);
		if (position != -1)
		{
			FormatTableRow row = _dataset.get(position);
			if (row.isExpand() != state)
			{
				toggleBranch(position, row, view);
			}
		}
	}
	
	/**
	 * Rows without children are left as they are. The expander turns from 0 to 90 degrees on
	 * expand and back to 0 on collapse, over 300 ms.
	 */
	private void toggleBranch(int position, FormatTableRow item, final FormatTableViewHolder treeHolder)
	{
		if (item.hasChilds())
		{
			float fromDegree;
			float toDegree;
			
			if (item.isExpand())
			{
				collapseTo(position);
				fromDegree = 90;
				toDegree = 0;
			}
			else
			{
				expandFrom(position);
				fromDegree = 0;
				toDegree = 90;
			}
			
			// A row scrolled off screen has no holder; its expander is set when it is bound again.
			if (treeHolder != null)
			{
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(treeHolder.expander(), "rotation",
					fromDegree, toDegree);
				objectAnimator.setDuration(300);
				objectAnimator.start();
			}
		}
	}
	
	public boolean isExpand(String rowUuid)
	{
		FormatTableRow formatTableRow = findRow(rowUuid, _dataset);
		return formatTableRow != null && formatTableRow.isExpand();
		
	}
	
	/**
	 * True only for a shown row that has no parent uuid and is at level 0; only _dataset is
	 * searched, so a hidden row gives false.
	 */
	public boolean isRootRow(String uuid)
	{
		boolean isParent = false;
		
		for (FormatTableRow item : _dataset)
		{
			if (item.uuid().equals(uuid) && item.parentUuid() == null && item.levelInTree() == 0)
			{
				isParent = true;
				
				break;
			}
		}
		
		return isParent;
	}
	
	/**
	 * Inserts only the direct children, the i-th at position + i + 1, each with its own insert
	 * notice; grandchildren are not added here. Position -1 or an already expanded row leaves the
	 * list unchanged.
	 */
	private void expandFrom(int position)
	{
		if (position != -1)
		{
			FormatTableRow expandedItem = _dataset.get(position);
			
			if (!expandedItem.isExpand())
			{
				int size = expandedItem.childsCount();
				
				for (int i = 0; i < size; i++)
				{
					_dataset.add(position + i + 1, expandedItem.getChild(i));
					notifyItemInserted(position + i + 1);
				}
				
				expandedItem.isExpand(true);
			}
		}
	}
	
	/**
	 * Relies on the row's direct children following it in order. Each pass collapses the row at
	 * position + 1 if needed, then removes it, so the next sibling moves up to position + 1.
	 * Example: R at 2, A at 3 showing A1 and A2 at 4 and 5, then B at 6: pass one removes A2, A1
	 * and A; pass two removes B. The holder stored at bind gets closeRow before its row leaves the
	 * list.
	 */
	private void collapseTo(int position)
	{
		if (position != -1)
		{
			FormatTableRow collapsedItem = _dataset.get(position);
			
			if (collapsedItem.isExpand())
			{
				int size = collapsedItem.childsCount();
				
				if (size == 0)
				{
					collapsedItem.isExpand(false);
				}
				else
				{
					for (int i = 0; i < size; i++)
					{
						if (_dataset.get(position + 1).isExpand() && _dataset.get(position + 1).hasChilds())
						{
							collapseTo(position + 1);
						}
						
						if (_dataset.get(position + 1) != null
							&& _dataset.get(position + 1).viewHolder() != null)
						{
							_dataset.get(position + 1).viewHolder().closeRow();
						}
						
						_dataset.remove(position + 1);
						notifyItemRemoved(position + 1);
					}
					
					collapsedItem.isExpand(false);
					notifyItemChanged(position);
				}
			}
		}
	}
	
	public int getRowLevel(String uuid)
	{
		FormatTableRow row = findRow(uuid, _dataset);
		
		return row != null ? row.levelInTree() : -1;
	}
	
	/**
	 * Gives -1 both for an unknown uuid and for a row that exists but is hidden, since neither
	 * null nor an unlisted row is in _dataset.
	 */
	public int getRowPosition(String rowUuid)
	{
		return _dataset.indexOf(findRow(rowUuid, _dataset));
	}
	
	public int getChildCount(String uuid)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		return formatTableRow != null ? formatTableRow.childsCount() : 0;
	}
	
	/**
	 * An unknown uuid gives a new empty map; otherwise the method returns whatever the row's
	 * data() returns.
	 */
	public HashMap<String, Object> getRowData(String rowUuid)
	{
		HashMap<String, Object> result = new HashMap<>();
		
		FormatTableRow formatTableRow = findRow(rowUuid, _dataset);
		if (formatTableRow != null)
		{
			result = formatTableRow.data();
		}
		
		return result;
	}
	
	public String getParentRow(String uuid)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		return formatTableRow != null ? formatTableRow.parentUuid() : null;
	}
	
	/**
	 * Depth first: each row is checked, then its child list, before the next row. A shown child is
	 * in both _dataset and its parent's list, but the parent comes first, so the match is made
	 * through the child list, and it is the same object either way.
	 */
	private FormatTableRow findRow(String uuid, List<FormatTableRow> list)
	{
		if (uuid != null && list != null)
		{
			for (FormatTableRow formatTableRow : list)
			{
				if (formatTableRow.uuid().equals(uuid))
				{
					return formatTableRow;
				}
				else if (formatTableRow.hasChilds())
				{
					formatTableRow = findRow(uuid, formatTableRow.getChilds());
					
					if (formatTableRow != null)
					{
						return formatTableRow;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Like the other change methods, this updates the row even when it is hidden and rebinds it
	 * only when it is shown; it returns false only for an unknown uuid.
	 */
	public boolean changeIcon(String uuid, Object picture)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		boolean result = false;
		
		if (formatTableRow != null)
		{
			formatTableRow.picture(picture);
			result = true;
			
			int position = _dataset.indexOf(formatTableRow);
			if (position != -1)
			{
				notifyItemChanged(position);
			}
		}
		
		return result;
	}
	
	public boolean changeData(String uuid, HashMap<String, Object> data)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		boolean result = false;
		
		if (formatTableRow != null)
		{
			formatTableRow.data(data);
			result = true;
			
			int position = _dataset.indexOf(formatTableRow);
			if (position != -1)
			{
				notifyItemChanged(position);
			}
		}
		
		return result;
	}
	
	public boolean changeFormatString(String uuid, String newFormatString)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		boolean result = false;
		
		if (formatTableRow != null)
		{
			formatTableRow.formatString(newFormatString);
			result = true;
			
			int position = _dataset.indexOf(formatTableRow);
			if (position != -1)
			{
				notifyItemChanged(position);
			}
		}
		
		return result;
	}
	
	public boolean changeSeparatorState(String uuid, boolean isSeparatorEnabled)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		boolean result = false;
		
		if (formatTableRow != null)
		{
			formatTableRow.isSeparatorEnabled(isSeparatorEnabled);
			result = true;
			
			int position = _dataset.indexOf(formatTableRow);
			if (position != -1)
			{
				notifyItemChanged(position);
			}
		}
		
		return result;
	}
	
	/**
	 * In highlight mode the change runs 250 ms later through Handler(), which uses the calling
	 * thread's Looper. The delayed task takes the old row's position before it stores the new
	 * uuid, then rebinds both rows so the old highlight clears. A null uuid changes nothing, and
	 * the result is always true.
	 */
	public boolean currentRow(final String uuid)
	{
		if (_highlightCurrentRow)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				
				@Override
				
				public void run()
				{
					int position = -1;
					int prevPosition = -1;
					
					if (_currentRowUuid != null)
					{
						FormatTableRow formatTableRow =
							findRow(_currentRowUuid, _dataset);
						if (formatTableRow != null)
						{
							prevPosition = _dataset.indexOf(formatTableRow);
						}
					}
					
					if (uuid != null)
					{
						_currentRowUuid = uuid;
						FormatTableRow formatTableRow = findRow(uuid, _dataset);
						if (formatTableRow != null)
						{
							position = _dataset.indexOf(formatTableRow);
						}
						
						
						if (position != -1)
						{
							notifyItemChanged(position);
						}
						
						if (prevPosition != -1)
						{
							notifyItemChanged(prevPosition);
						}
					}
				}
				
			}, 250);
		}
		else if (uuid != null)
		{
			_currentRowUuid = uuid;
		}
		
		return true;
	}
	
	
	/**
	 * Sets all four row properties together and rebinds the row only when it is shown.
	 */
	public boolean replaceRow(String uuid, Object picture, HashMap<String, Object> data, String formatString,
		boolean isSeparatorEnabled)
	{
		FormatTableRow formatTableRow = findRow(uuid, _dataset);
		boolean result = false;
		
		if (formatTableRow != null)
		{
			formatTableRow.picture(picture);
			formatTableRow.data(data);
			formatTableRow.formatString(formatString);
			formatTableRow.isSeparatorEnabled(isSeparatorEnabled);
			result = true;
			
			int position = _dataset.indexOf(formatTableRow);
			if (position != -1)
			{
				notifyItemChanged(position);
			}
		}
		
		return result;
	}
	
	/**
	 * findAndDeleteRow detaches a child row from its parent's list. The shown row is then removed
	 * from _dataset after its removal is announced. If it was the last row, the new last row is
	 * rebound for the last-row flag, and a parent left with no children is rebound for its
	 * expander. Returns false for an unknown uuid.
	 */
	public boolean deleteRow(String uuid)
	{
		boolean result;
		
		FormatTableRow formatTableRow = findAndDeleteRow(uuid, _dataset);
		
		if (formatTableRow != null)
		{
			result = true;
			
			String parentUuid = formatTableRow.parentUuid();
			int position = _dataset.indexOf(formatTableRow);
			
			if (position != -1)
			{
				if (_dataset.get(position).isExpand())
				{
					// Only a root row can still be expanded here, because findAndDeleteRow
					// collapses a child row before detaching it.
					collapseTo(position);
				}
				
				notifyItemRemoved(position);
				
				_dataset.remove(position);
				
				if (position == _dataset.size())
				{
					notifyItemChanged(_dataset.size() - 1);
				}
			}
			
			FormatTableRow parentRow = findRow(parentUuid, _dataset);
			if (parentRow != null && parentRow.childsCount() == 0)
			{
				position = _dataset.indexOf(parentRow);
				if (position != -1)
				{
					notifyItemChanged(position);
				}
			}
			
			detectUnchildState();
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Searches in the same order as findRow and returns the matched row, or null when none
	 * matches.
	 */
	private FormatTableRow findAndDeleteRow(String uuid, List<FormatTableRow> list)
	{
		FormatTableRow found;
		
		for (int i = 0; i < list.size(); i++)
		{
			found = list.get(i);
			
			if (found.uuid().equals(uuid))
			{
				// Root rows stay in the list; the caller removes them from the dataset
				if (found.levelInTree() != 0)
				{
					if (found.isExpand())
					{
						// Its shown descendants leave _dataset with it: collapseTo takes the
						// row's position in _dataset, not in the child list.
						collapseTo(_dataset.indexOf(found));
					}
					
					list.remove(i);
				}
				
				return found;
			}
			else if (found.hasChilds())
			{
				found = findAndDeleteRow(uuid, found.getChilds());
				if (found != null)
				{
					return found;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * viewType is not used; each holder gets the font set at the time it is created.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view;
		
		if (_mode == FormatTableMode.IMAGETABLE)
		{
			view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.format_table_item_vertical, parent, false);
		}
		else
		{
			view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.format_table_item_horizontal, parent, false);
		}
		
		return new FormatTableViewHolder(view, _font);
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
	{
		((FormatTableViewHolder) holder).closeRow();
		super.onViewDetachedFromWindow(holder);
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		final FormatTableRow rowItem = _dataset.get(position);
		final FormatTableRow rowItemParent = findRow(rowItem.parentUuid(), _dataset);
		final FormatTableViewHolder viewHolder = (FormatTableViewHolder) holder;
		
		// The row keeps its holder so collapseTo can close it later.
		rowItem.viewHolder(viewHolder);
		
		viewHolder.setup(rowItem, _selectedMode, _hideExpander, _mode, _rowMinHeight, _rowMaxHeight,
			_rowImageWidth, position == _dataset.size() - 1, rowItemParent);
		
		if (_highlightCurrentRow && rowItem.uuid().equals(_currentRowUuid))
		{
			viewHolder.highlightRow();
		}
		else
		{
			viewHolder.unhighlightRow();
		}
		
		// The listeners read getAdapterPosition at tap time because the bound position goes stale
		// once rows are inserted or removed above; -1 means the holder is on its way out, so the
		// tap is ignored.
		View.OnClickListener rowTap = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (holder.getAdapterPosition() != -1)
				{
					// In mode 1 a row with children toggles without telling the listener;
					// otherwise the listener gets the uuid and, in selected mode, the checked flag
					// flips and the row is rebound.
					if (_expandMode == EXPAND_MODE_IF_HAS_CHILD && rowItem.hasChilds())
					{
						toggleBranch(holder.getAdapterPosition(), rowItem, viewHolder);
					}
					else
					{
						_IFormatTableAdapterListner
							.OnRowTap(_dataset.get(holder.getAdapterPosition()).uuid());
						
						if (_selectedMode)
						{
							rowItem.checked(!rowItem.checked());
							notifyItemChanged(holder.getAdapterPosition());
						}
					}
				}
			}
		};
		
		View.OnLongClickListener rowLongTap = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				
				if (holder.getAdapterPosition() != -1)
				{
					_IFormatTableAdapterListner
						.OnRowLongTap(_dataset.get(holder.getAdapterPosition()).uuid());
				}
				
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		};
		
		View.OnClickListener expanderTap = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Like the row tap, this skips a holder whose position is no longer valid.
				if (holder.getAdapterPosition() == -1)
				{
					return;
				}
				
				// A row with children toggles, except in mode 2, where the tap goes to the
				// listener; a childless row always reports a tap.
				if (_dataset.get(holder.getAdapterPosition()).childsCount() != 0)
				{
					if (_expandMode == EXPAND_MODE_PROGRAMM_ONLY)
					{
						_IFormatTableAdapterListner
							.OnRowTap(_dataset.get(holder.getAdapterPosition()).uuid());
					}
					else
					{
						toggleBranch(holder.getAdapterPosition(), rowItem, viewHolder);
					}
				}
				else
				{
					_IFormatTableAdapterListner
						.OnRowTap(_dataset.get(holder.getAdapterPosition()).uuid());
				}
			}
		};
		
		// The check mark and text take the row tap, the expander and icon take the expander tap,
		// and all four take the long tap.
		viewHolder.checkMark().setOnClickListener(rowTap);
		viewHolder.textView().setOnClickListener(rowTap);
		
		viewHolder.expander().setOnLongClickListener(rowLongTap);
		viewHolder.checkMark().setOnLongClickListener(rowLongTap);
		viewHolder.iconView().setOnLongClickListener(rowLongTap);
		viewHolder.textView().setOnLongClickListener(rowLongTap);
		
		viewHolder.expander().setOnClickListener(expanderTap);
		viewHolder.iconView().setOnClickListener(expanderTap);
	}
	
	@Override
	public int getItemCount()
	{
		return _dataset.size();
	}
	
	/**
	 * A hidden row is updated without a rebind; for an unknown uuid the row is null, indexOf gives
	 * -1 and nothing happens.
	 */
	public void setMatrix(String uuid, int color, String text)
	{
		FormatTableRow row = findRow(uuid, _dataset);
		if (row != null)
		{
			row.matrix(new FormatTableMatrix(color, text));
		}
		
		int position = _dataset.indexOf(row);
		if (position != -1)
		{
			notifyItemChanged(position);
		}
	}
	
	public void setRowColor(String uuid, int color)
	{
		FormatTableRow row = findRow(uuid, _dataset);
		if (row != null)
		{
			row.color(color);
		}
		
		int position = _dataset.indexOf(row);
		if (position != -1)
		{
			notifyItemChanged(position);
		}
	}
	
	public void removeMatrix(String uuid)
	{
		FormatTableRow row = findRow(uuid, _dataset);
		if (row != null)
		{
			row.matrix(null);
		}
		
		int position = _dataset.indexOf(row);
		if (position != -1)
		{
			notifyItemChanged(position);
		}
	}
	
	// Expanders are hidden while no root row has children
	private void detectUnchildState()
	{
		boolean newState = true;
		for (FormatTableRow item : _dataset)
		{
			if (item.levelInTree() == 0 && item.childsCount() > 0)
			{
				newState = false;
				break;
			}
		}
		
		// The flag changes only when the state differs, and then every shown row is rebound
		// because setup receives it. Example: the first child added under a root row turns the
		// flag from true to false.
		if (newState != hideExpander())
		{
			hideExpander(!hideExpander());
			notifyItemRangeChanged(0, _dataset.size());
		}
	}
	
	/**
	 * Rebinds only when the mode actually changes.
	 */
	public void selectMode(boolean setSelectedMode)
	{
		if (setSelectedMode != _selectedMode)
		{
			_selectedMode = setSelectedMode;
			notifyItemRangeChanged(0, _dataset.size());
		}
	}
	
	public void HighlightCurrentRow(boolean setHighlight)
	{
		if (setHighlight != _highlightCurrentRow)
		{
			_highlightCurrentRow = setHighlight;
			notifyItemRangeChanged(0, _dataset.size());
		}
	}
	
	/**
	 * Acts only in selected mode and only on shown rows; children of collapsed rows keep their
	 * checked flag.
	 */
	public void setCheck(boolean checkMode)
	{
		if (_selectedMode)
		{
			for (FormatTableRow row : _dataset)
			{
				row.checked(checkMode);
			}
			
			notifyItemRangeChanged(0, _dataset.size());
		}
	}
	
	public void setRowCheck(String rowUUID, boolean checkMode)
	{
		if (_selectedMode)
		{
			// The row is found even when it is hidden; its flag is set, and the position from
			// indexOf is used for the rebind.
			FormatTableRow curRow = findRow(rowUUID, _dataset);
			if (curRow != null)
			{
				int position = _dataset.indexOf(curRow);
				curRow.checked(checkMode);
				notifyItemRangeChanged(position, 1);
			}
		}
	}
}
