package ru.alleno.apwnd.events;

/**
 * События элементов управления, о которых сообщается ядру через {@link EventHelper#NotifyEvent}.
 */
public enum EventType {
	Initialize,
	Show,
	Hide,
	OnKeyDown,
	OnOrientationChanged,
	OnClick,
	OnLongClick,
	OnDoubleClick,
	Press,
	OnSelectionChange,
	OnTextChanged,
	OnMicrophoneClick,
	OnDateEdited,
	OnLoadCompleted,
	OnClickTheLink,
	OnQuestionClosed,
	OnCellsHeightChanged,
	OnCellsWidthChanged,
	OnAdjustTableBox,
	OnRowClick,
	OnRowDoubleClick,
	OnRowTap,
	OnRowLongClick,
	OnColumnClick,
	OnColumnLongClick,
	OnCurrentRowChanged
}
