/*
 * Hosts a pie, a bar and a line chart in one relative layout and shows one of them at a time. The
 * constructor sets up all three with markers, the shared grid colour and default legends. Each
 * draw method first calls clearChilds, which detaches every chart and resets the shared palette
 * counter. It then attaches its own chart, builds data sets from CircleDiagramData or
 * BlockDiagramData rows, sets the description and animates. For bar and line charts, each
 * BlockDiagramData row is one category on the x axis and each of its value columns is one series,
 * so one data set is built per column and labelled from headers. MarkerViewClass formats the popup
 * for a tapped value, and ValueSelected turns back on the markers that clearChilds switched off.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.charting.charts.BarChart;
import ru.alleno.apwnd.controls.charting.charts.Chart;
import ru.alleno.apwnd.controls.charting.charts.LineChart;
import ru.alleno.apwnd.controls.charting.charts.PieChart;
import ru.alleno.apwnd.controls.charting.components.Description;
import ru.alleno.apwnd.controls.charting.components.Legend;
import ru.alleno.apwnd.controls.charting.components.MarkerView;
import ru.alleno.apwnd.controls.charting.components.XAxis;
import ru.alleno.apwnd.controls.charting.data.BarData;
import ru.alleno.apwnd.controls.charting.data.BarDataSet;
import ru.alleno.apwnd.controls.charting.data.BarEntry;
import ru.alleno.apwnd.controls.charting.data.DataSet;
import ru.alleno.apwnd.controls.charting.data.Entry;
import ru.alleno.apwnd.controls.charting.data.LineData;
import ru.alleno.apwnd.controls.charting.data.LineDataSet;
import ru.alleno.apwnd.controls.charting.data.PieData;
import ru.alleno.apwnd.controls.charting.data.PieDataSet;
import ru.alleno.apwnd.controls.charting.data.PieEntry;
import ru.alleno.apwnd.controls.charting.formatter.IAxisValueFormatter;
import ru.alleno.apwnd.controls.charting.formatter.IndexAxisValueFormatter;
import ru.alleno.apwnd.controls.charting.formatter.PercentFormatter;
import ru.alleno.apwnd.controls.charting.highlight.Highlight;
import ru.alleno.apwnd.controls.charting.interfaces.datasets.IBarDataSet;
import ru.alleno.apwnd.controls.charting.interfaces.datasets.IDataSet;
import ru.alleno.apwnd.controls.charting.interfaces.datasets.ILineDataSet;
import ru.alleno.apwnd.controls.charting.listener.OnChartValueSelectedListener;
import ru.alleno.apwnd.controls.charting.utils.ColorTemplate;
import ru.alleno.apwnd.controls.charting.utils.MPPointF;
import ru.alleno.apwnd.utils.BrandingHelper;

/**
 * Класс диаграммы
 *
 */
public class ChartBox extends RelativeLayout {
    /**
     * Текстовое описание
     */
    private TextView _label;
    /**
     * Класс поддерживаемых цветов в диаграммах
     */
    private ChartColor _chartColor;
    /**
     * Описание в диаграмме
     */
    private Description _description;
    /**
     * Линейная диаграмма
     */
    private LineChart _linearChart;
    /**
     * Диаграмма коллоночная
     */
    private BarChart _blockChart;
    /**
     * Круговая диаграмма
     */
    private PieChart _pieChart;
    /**
     * Выбран блок или нет
     */
    private boolean _isSelected;
    /**
     * Размеры блока
     */
    private ViewMeasures _measures;
    /**
     * Вью для окрашивания
     */
    private View _backgroundView;
    /**
     * Промежуток между группами колонок
     */
    private final float GROUP_SPACE = 0.1f;
    /**
     * Промежуток между баров в группе
     */
    private final float BAR_SPACE = 0.02f;
    /**
     * Цвет сетки
     */
    private final int GRID_COLOR;
    /**
     * Параметры для положения Legend
     */
    private final String LEGEND_POSITION_DEFAULT_ENG = "default";
    /**
     * Each position keyword has an English and a Russian spelling, and setLegend accepts either
     * regardless of case.
     */
    private final String LEGEND_POSITION_DEFAULT_RUS = "стандарт";
    private final String LEGEND_POSITION_BOTTOM_ENG = "bottom";
    private final String LEGEND_POSITION_BOTTOM_RUS = "снизу";
    private final String LEGEND_POSITION_TOP_ENG = "top";
    private final String LEGEND_POSITION_TOP_RUS = "сверху";
    private final String LEGEND_POSITION_LEFT_ENG = "left";
    private final String LEGEND_POSITION_LEFT_RUS = "слева";
    private final String LEGEND_POSITION_RIGHT_ENG = "right";
    private final String LEGEND_POSITION_RIGHT_RUS = "справа";
    /**
     * Параметры стилей отображения Legend
     */
    private final String LEGEND_STYLE_LINEAR_ENG = "linearMarker";
    /**
     * Style keywords change only the legend marker form and can share one comma-separated string
     * with position keywords, for example "bottom, squareMarker".
     */
    private final String LEGEND_STYLE_LINEAR_RUS = "маркерЛиния";
    private final String LEGEND_STYLE_SQUARE_ENG = "squareMarker";
    private final String LEGEND_STYLE_SQUARE_RUS = "маркерКвадрат";
    private final String LEGEND_STYLE_CIRCLE_ENG = "circleMarker";
    private final String LEGEND_STYLE_CIRCLE_RUS = "маркерКруг";

    public ChartBox(Context context) {
        super(context);
        // Must be set before the prepareChart calls below, which read GRID_COLOR for the bar and
        // line grids.
        GRID_COLOR = BrandingHelper.getSecondaryColor(getContext());

        _backgroundView = new View(getContext());
        _measures = new ViewMeasures(this);
        _isSelected = false;

        _pieChart = new PieChart(getContext());
        _blockChart = new BarChart(getContext());
        _linearChart = new LineChart(getContext());

        _description = new Description();

        _chartColor = new ChartColor();

        _label = new TextView(getContext());

        // White is kept only below API 17; from API 17 on, the transparent colour resource is used
        // for the three charts and the background view.
        int bgColor = Color.WHITE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            bgColor = this.getResources().getColor(R.color.transparent);
        }

        prepareChart(_pieChart, bgColor);
        prepareChart(_blockChart, bgColor);
        prepareChart(_linearChart, bgColor);

        // All three legends start from the default keyword: left-aligned with the line form.
        setLegend(_pieChart.getLegend(), LEGEND_POSITION_DEFAULT_ENG);
        setLegend(_blockChart.getLegend(), LEGEND_POSITION_DEFAULT_ENG);
        setLegend(_linearChart.getLegend(), LEGEND_POSITION_DEFAULT_ENG);

        _backgroundView.setLayoutParams(getLayoutParams());
        _backgroundView.setBackgroundColor(bgColor);

        // Only the background view is added here; the charts are attached later by the draw
        // methods.
        addView(_backgroundView);
    }

    /**
     * Shared setup for every chart type. It attaches a MarkerViewClass, whose constructor also
     * registers a ValueSelected listener on the same chart, and sets the no-data text. It then
     * applies type-specific options through instanceof checks.
     */
    private void prepareChart(Chart chart, int bgColor) {
        MarkerView markerView = new MarkerViewClass(getContext(), R.layout.marker, chart);
        chart.setMarker(markerView);

        chart.setLayoutParams(getLayoutParams());
        chart.setBackgroundColor(bgColor);
        chart.bringToFront();
        chart.setNoDataText(DictHelper.GetStringByResId(getContext(), R.string.chart_no_data_available));
        chart.setNoDataTextColor(Color.BLACK);

        if(chart instanceof PieChart){
            ((PieChart) chart).setDrawCenterText(false);
            ((PieChart) chart).setDrawHoleEnabled(true);
            ((PieChart) chart).setHoleRadius(50f);
            ((PieChart) chart).setDrawSliceText(false);
            ((PieChart) chart).setUsePercentValues(true);
        }

        // Bars get x labels at the bottom with granularity 1, so each index label maps to one
        // category; only the left y axis draws labels.
        if(chart instanceof BarChart){
            ((BarChart) chart).setDrawValueAboveBar(true);
            ((BarChart) chart).setFitBars(true);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setGranularity(1f);
            ((BarChart) chart).setKeepPositionOnRotation(true);
            chart.getXAxis().setGridColor(GRID_COLOR);
            ((BarChart) chart).getAxisLeft().setGridColor(GRID_COLOR);
            ((BarChart) chart).getAxisLeft().setDrawLabels(true);
            ((BarChart) chart).getAxisRight().setGridColor(GRID_COLOR);
            ((BarChart) chart).getAxisRight().setDrawLabels(false);
        }

        // The line chart gets the same x axis setup as bars but leaves the label drawing of both y
        // axes at their defaults.
        if(chart instanceof LineChart){
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setGranularity(1f);
            ((LineChart) chart).setKeepPositionOnRotation(true);
            chart.getXAxis().setGridColor(GRID_COLOR);
            ((LineChart) chart).getAxisLeft().setGridColor(GRID_COLOR);
            ((LineChart) chart).getAxisRight().setGridColor(GRID_COLOR);
        }
    }

    /**
     * Same as the one-argument constructor, but it also records the position and size in the
     * ViewMeasures helper.
     */
    public ChartBox(Context context, int left, int top, int width, int height) {
        this(context);

        _measures.setMeasures(left, top, width, height);
    }

    public boolean getSelected() {
        return _isSelected;
    }

    /**
     * Keeps the field and the inherited View selected state in step.
     */
    public void setSelected(boolean selected) {
        this._isSelected = selected;
        super.setSelected(_isSelected);
    }

    public View getInstance() {
        return this;
    }

    public ViewMeasures getMeasures() {
        return _measures;
}

    /**
     * Refreshes all three charts, including ones not currently attached, after their data objects
     * have changed.
     */
    public void reload(){
        _pieChart.notifyDataSetChanged();
        _pieChart.invalidate();

        _blockChart.notifyDataSetChanged();
        _blockChart.invalidate();

        _linearChart.notifyDataSetChanged();
        _linearChart.invalidate();
    }

    /**
     * Applies the same position string to all three legends, so switching the chart type keeps the
     * legend layout.
     */
    public void setLegendPosition(String position){
        setLegend(_pieChart.getLegend(), position);
        setLegend(_blockChart.getLegend(), position);
        setLegend(_linearChart.getLegend(), position);
    }

    /**
     * Settings are applied on top of the legend's current state, so anything the string does not
     * mention keeps its value from an earlier call. Example: "top, right" yields the tokens top
     * and right. The top token sets vertical TOP and, because right is present, horizontal RIGHT.
     * The right token sets RIGHT again but skips CENTER because top is present.
     */
    private void setLegend(Legend l, String position){
        // The default keyword sets only left alignment and the line form; vertical alignment is
        // left untouched.
        if(position.equalsIgnoreCase(LEGEND_POSITION_DEFAULT_ENG) || position.equalsIgnoreCase(LEGEND_POSITION_DEFAULT_RUS)){
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setForm(Legend.LegendForm.LINE);
        }else{
            // Spaces are removed and the string is lowercased before splitting, so the contains
            // checks against the lowercase position constants match. Unknown tokens match nothing
            // and are ignored.
            List<String> legendStyle = Arrays.asList(position.replace(" ", "").toLowerCase().split(","));
            for(String style : legendStyle){
                if(style.equalsIgnoreCase(LEGEND_POSITION_BOTTOM_ENG) || style.equalsIgnoreCase(LEGEND_POSITION_BOTTOM_RUS)){
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                    if(legendStyle.contains(LEGEND_POSITION_LEFT_ENG) || legendStyle.contains(LEGEND_POSITION_LEFT_RUS)){
                        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                    }
                    if(legendStyle.contains(LEGEND_POSITION_RIGHT_RUS) || legendStyle.contains(LEGEND_POSITION_RIGHT_ENG)){
                        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                    }
                }
                if(style.equalsIgnoreCase(LEGEND_POSITION_TOP_ENG) || style.equalsIgnoreCase(LEGEND_POSITION_TOP_RUS)){
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    if(legendStyle.contains(LEGEND_POSITION_LEFT_ENG) || legendStyle.contains(LEGEND_POSITION_LEFT_RUS)){
                        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                    }
                    if(legendStyle.contains(LEGEND_POSITION_RIGHT_ENG) || legendStyle.contains(LEGEND_POSITION_RIGHT_RUS)){
                        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                    }
                }
                // Left and right tokens set the horizontal alignment. They centre the legend
                // vertically only when neither top nor bottom is also given.
                if(style.equalsIgnoreCase(LEGEND_POSITION_LEFT_ENG) || style.equalsIgnoreCase(LEGEND_POSITION_LEFT_RUS)){
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                    if(!(legendStyle.contains(LEGEND_POSITION_TOP_ENG) || legendStyle.contains(LEGEND_POSITION_TOP_RUS)
                            || legendStyle.contains(LEGEND_POSITION_BOTTOM_ENG) || legendStyle.contains(LEGEND_POSITION_BOTTOM_RUS))){
                        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                    }
                }
                if(style.equalsIgnoreCase(LEGEND_POSITION_RIGHT_ENG) || style.equalsIgnoreCase(LEGEND_POSITION_RIGHT_RUS)){
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                    if(!(legendStyle.contains(LEGEND_POSITION_TOP_ENG) || legendStyle.contains(LEGEND_POSITION_TOP_RUS)
                            || legendStyle.contains(LEGEND_POSITION_BOTTOM_ENG) || legendStyle.contains(LEGEND_POSITION_BOTTOM_RUS))){
                        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                    }
                }
                // Form tokens are compared ignoring case, so the lowercased "circlemarker" still
                // matches. When several forms are given, the last one in the string wins.
                if(style.equalsIgnoreCase(LEGEND_STYLE_CIRCLE_ENG) || style.equalsIgnoreCase(LEGEND_STYLE_CIRCLE_RUS)){
                    l.setForm(Legend.LegendForm.CIRCLE);
                }
                if(style.equalsIgnoreCase(LEGEND_STYLE_SQUARE_ENG) || style.equalsIgnoreCase(LEGEND_STYLE_SQUARE_RUS)){
                    l.setForm(Legend.LegendForm.SQUARE);
                }
                if(style.equalsIgnoreCase(LEGEND_STYLE_LINEAR_ENG) || style.equalsIgnoreCase(LEGEND_STYLE_LINEAR_RUS)){
                    l.setForm(Legend.LegendForm.LINE);
                }
            }
        }
        // Word wrap is enabled on both the default and the parsed path.
        l.setWordWrapEnabled(true);
    }

    /**
     * Удаление всех дочерних объектов
     */
    private void clearChilds() {
        // Every chart is detached, so only the one the caller adds next is shown.
        this.removeView(_pieChart);
        this.removeView(_blockChart);
        this.removeView(_linearChart);

        // Resetting the palette makes each draw start from the first colour, so series colours
        // stay the same across redraws.
        _chartColor.clearCounter();

        // Markers stay hidden until ValueSelected turns them on when a value is selected.
        _pieChart.setDrawMarkers(false);
        _blockChart.setDrawMarkers(false);
        _linearChart.setDrawMarkers(false);
    }

    /**
     * Value labels are size 12: white on the pie chart, black on bar and line charts.
     */
    private void setParameters(Chart chart, DataSet dataSetParameters, List<Integer> colors){
        dataSetParameters.setColors(colors);
        dataSetParameters.setValueTextSize(12f);
        if(chart instanceof PieChart)
            dataSetParameters.setValueTextColor(Color.WHITE);
        else
            dataSetParameters.setValueTextColor(Color.BLACK);
    }

    /**
     * Single-colour overload used for series data sets, where every bar or point of one series
     * shares a colour.
     */
    private void setParameters(Chart chart, DataSet dataSetParameters, int color){
        List<Integer> colors = new ArrayList<>();
        colors.add(color);
        setParameters(chart, dataSetParameters, colors);
    }

    /**
     * Подготовка BarDara для Stacked диаграммы
     * @param diagramDataArray входящий массив с данными
     * @param headers заголовки для дата-сета
     * @return BarData
     */
    private BarData prepareStackedChart(BlockDiagramData[] diagramDataArray, String[] headers) {
        // Builds one data set with one stacked BarEntry per row. The values of row i become the
        // segments of bar i, and that row's plurals[0] is attached as the entry data. Colours and
        // stack labels are sized from row 0, so headers needs one label per value of row 0.
        List<BarEntry> entries = new ArrayList<>();
        BarData data;
        List<Integer> colors = new ArrayList<>();

        if(diagramDataArray != null && diagramDataArray.length > 0){
            String[] entriesHeaders = new String[diagramDataArray.length];

            // With one value or fewer per row there is nothing to stack, so the plain bar layout
            // is returned instead.
            if(diagramDataArray[0].values.length <= 1){
                data = prepareBarChartData(diagramDataArray, headers);
            }else{
                for(int i=0; i < diagramDataArray.length;i++){
                    BarEntry barEntry = new BarEntry(i, diagramDataArray[i].values, diagramDataArray[i].plurals[0]);
                    entries.add(barEntry);
                    entriesHeaders[i] = diagramDataArray[i].nameField;
                }
                // One palette colour is taken per stack segment, counted from row 0.
                for(int i=0; i < diagramDataArray[0].values.length; i++){
                    colors.add(_chartColor.getNext());
                }

                BarDataSet dataSet = new BarDataSet(entries, "");
                dataSet.setStackLabels(headers);
                setParameters(_blockChart, dataSet, colors);

                _blockChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(entriesHeaders));

                data = new BarData(dataSet);
                // The single data set gets a fixed width of 0.9, leaving 0.1 of each x unit as a
                // gap.
                data.setBarWidth(0.9f);
            }
        }
        else{
            // Null or empty input yields null data, which setDescription treats as no data.
            data = null;
        }

        return data;
    }

    /**
     * Подготовка BarDara для Block диаграммы
     * @param diagramDataArray входящий массив с данными
     * @param headers заголовки для дата-сета
     * @return BarData
     */
    private BarData prepareBarChartData(BlockDiagramData[] diagramDataArray, String[] headers) {
        // Transposes rows into series. For each value column i, it collects the entry (j,
        // values[i]) from every row j, with plurals[i] as entry data, into a data set labelled
        // headers[i]. Example: rows Jan [3,5] and Feb [4,1] with headers A and B give set A =
        // (0,3),(1,4) and set B = (0,5),(1,1).
        BarData data;
        List<IBarDataSet> entriesGroup = new ArrayList<>();

        List<BarEntry> entries = new ArrayList<>();

        if(diagramDataArray != null && diagramDataArray.length > 0){
            int maxSymbolCount = 0;
            String[] entriesHeaders = new String[diagramDataArray.length];

            for(int i=0; i< diagramDataArray[0].values.length; i++){
                for(int j=0; j < diagramDataArray.length; j++){
                    BarEntry barEntry = new BarEntry(j, diagramDataArray[j].values[i], diagramDataArray[j].plurals[i]);
                    entries.add(barEntry);
                }
                int currentColor = _chartColor.getNext();
                // The list is copied because clear() below empties it for the next column; without
                // the copy, every data set would share one list.
                BarDataSet dataSet = new BarDataSet(new ArrayList<>(entries), headers[i]);
                setParameters(_blockChart, dataSet, currentColor);
                entriesGroup.add(dataSet);
                entries.clear();
            }

            // Collects the x axis labels and the length of the longest one for the rotation check
            // below.
            for(int i=0; i < diagramDataArray.length; i++){
                entriesHeaders[i] = diagramDataArray[i].nameField;
                if(maxSymbolCount < diagramDataArray[i].nameField.length()){
                    maxSymbolCount = entriesHeaders[i].length();
                }
            }

            data = new BarData(entriesGroup);
            // Value text on the bars is turned off in this layout; the marker shows the values on
            // selection instead.
            data.setDrawValues(false);

            _blockChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(entriesHeaders));
            // The width of each bar shrinks with the series count. With 3 sets: 0.9 / 3 - 0.02 =
            // 0.28. Then (0.28 + BAR_SPACE) * 3 + GROUP_SPACE = 1.0, so one group of bars fills
            // one x unit, matching the granularity of 1.
            data.setBarWidth(0.9F / data.getDataSetCount() - BAR_SPACE);

            // A rough fit test compares text size times the longest label length with the bar
            // width scaled by 100. For example, a size of 10 with 8 characters gives 80 against 28
            // for three series, so the labels turn vertical.
            if(_blockChart.getXAxis().getTextSize()* maxSymbolCount > data.getBarWidth()*100){
                _blockChart.getXAxis().setLabelRotationAngle(-90);
            }
        }
        else{
            data = null;
        }
        return data;
    }

    /**
     * Подготовка LineData для Linear диаграммы
     * @param diagramDataArray входящий массив с данными
     * @param headers заголовки для дата-сета
     * @return LineData
     */
    private LineData prepareLineChartData(BlockDiagramData[] diagramDataArray, String[] headers) {
        // Same transposition as prepareBarChartData, producing one LineDataSet per value column at
        // x positions 0 to rows - 1. There is no width or label rotation logic here.
        LineData data;
        List<ILineDataSet> entriesGroup = new ArrayList<>();

        List<Entry> entries = new ArrayList<>();

        if(diagramDataArray != null && diagramDataArray.length > 0){
            String[] entriesHeaders = new String[diagramDataArray.length];

            for(int i=0; i< diagramDataArray[0].values.length; i++){
                for(int j=0; j < diagramDataArray.length; j++){
                    entries.add(new Entry(j, diagramDataArray[j].values[i], diagramDataArray[j].plurals[i]));
                }
                int currentColor = _chartColor.getNext();
                LineDataSet dataSet = new LineDataSet(new ArrayList<>(entries), headers[i]);
                // The circles use the same colour that setParameters below passes as the data set
                // colour.
                dataSet.setCircleColor(currentColor);
                dataSet.setLineWidth(0.5f);

                setParameters(_linearChart, dataSet, currentColor);

                entriesGroup.add(dataSet);
                entries.clear();
            }

            for(int i=0; i < diagramDataArray.length; i++){
                entriesHeaders[i] = diagramDataArray[i].nameField;
            }

            _linearChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(entriesHeaders));

            data = new LineData(entriesGroup);
        }
        else{
            data = null;
        }
        return data;
    }

    /**
     * Shows the diagram name inside the chart when the chart has data; otherwise it shows the name
     * as a bold black TextView over the empty chart.
     */
    private void setDescription(Chart chart, String text){
        // The label is removed first so a repeated call never adds it twice, since addView fails
        // for a view that already has a parent.
        removeView(_label);

        _description.setTextSize(12f);
        if(chart.getData() != null){
            if(chart instanceof PieChart){
                _description.setYOffset(-10f);
            }else if(chart instanceof BarChart){
                _description.setYOffset(5f);
            }else
                _description.setYOffset(0f);

            // One Description object is shared by all three charts and reconfigured on each call.
            _description.setText(text);
            chart.setDescription(_description);

        }
        else{
            // The spans cover the whole text, from 0 to its length, making it black and bold.
            SpannableString formattedText = new SpannableString(text);
            formattedText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            _label.setPadding(10,10,10,10);
            _label.setText(formattedText);

            addView(_label);
        }
    }

    /**
     * Отрисовка круговой диаграммы
     * @param diagramName Название диаграммы
     * @param diagramRows массив данных
     * @param nameHeader заголовок для первого столбца
     * @param valueHeader заголовок для второго столбца
     */
    public void drawCircleDiagram(String diagramName, CircleDiagramData[] diagramRows, String nameHeader, String valueHeader) {

        // Clears the previous chart and resets the palette before colours are taken below.
        clearChilds();

        this.addView(_pieChart);

        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // Each row becomes one slice with its own palette colour; rows past the 31st wrap back to
        // the first colour. A null array throws here.
        for(CircleDiagramData item : diagramRows) {
            entries.add(new PieEntry(item.value, item.name, item.plural));
            colors.add(_chartColor.getNext());
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);

        // Values are formatted as percentages, matching the setUsePercentValues call in
        // prepareChart.
        dataSet.setValueFormatter(new PercentFormatter());

        setParameters(_pieChart, dataSet, colors);

        PieData data = null;
        // An empty row array leaves the data null, so the chart shows its no-data text and
        // setDescription adds the bold label.
        if(entries.size() > 0)
            data = new PieData(dataSet);
        _pieChart.setData(data);

        setDescription(_pieChart, diagramName);

        _pieChart.animateY(1000);
        _pieChart.invalidate();
    }

    /**
     * Отрисовка блочной диаграммы
     * @param diagramName Название диаграммы
     * @param data массив данных
     * @param headers заголовоки
     * @param isStaked Признак стекирования диаграммы
     */
    public void drawBlockDiagram(String diagramName, BlockDiagramData[] data, String[] headers, boolean isStaked) {
        // Follows the same sequence as drawCircleDiagram: clear, attach, set data, describe,
        // animate.
        clearChilds();

        this.addView(_blockChart);

        _blockChart.setData(isStaked ? prepareStackedChart(data, headers): prepareBarChartData(data, headers));

        // Grouping applies only to plain bars with more than one series. Reading data[0] is safe
        // here because non-null chart data means the array was non-empty. Starting from -0.5 with
        // the widths from prepareBarChartData places the groups around the integer x positions
        // that carry the category labels.
        if(!isStaked && _blockChart.getData() != null && data[0].values.length > 1){
            _blockChart.groupBars(-0.5f, GROUP_SPACE, BAR_SPACE);
        }

        this.setDescription(_blockChart, diagramName);

        _blockChart.animateY(1000);
        _blockChart.invalidate();
    }

    /**
     * Отрисовка линейной диаграммы
     * @param diagramName Название диаграммы
     * @param data массив данных
     * @param headers заголовоки
     */
    public void drawLinearDiagram(String diagramName, BlockDiagramData[] data, String[] headers) {
        clearChilds();

        this.addView(_linearChart);

        _linearChart.setData(prepareLineChartData(data, headers));

        this.setDescription(_linearChart, diagramName);

        // The line chart animates along x, while the bar and pie charts animate along y, each over
        // 1000 ms.
        _linearChart.animateX(1000);
        _linearChart.invalidate();
    }

    /**
     * Палитра цветов для наборов данных
     */
    private class ChartColor{
        /**
         * Index of the next palette colour, shared by all draws and reset by clearChilds.
         */
        int colorCounter = 0;
        /**
         * 31 fixed colours, handed out in order.
         */
        private int[] _colors = new int[]{
                ColorTemplate.rgb("#186bc7"), ColorTemplate.rgb("#e5301f"), ColorTemplate.rgb("#ff952e"), ColorTemplate.rgb("#00952f"), ColorTemplate.rgb("#9e0a94"),
                ColorTemplate.rgb("#009bc3"), ColorTemplate.rgb("#e54076"), ColorTemplate.rgb("#61a92e"), ColorTemplate.rgb("#bf2731"), ColorTemplate.rgb("#226592"),
                ColorTemplate.rgb("#9d4595"), ColorTemplate.rgb("#00ab9a"), ColorTemplate.rgb("#aca834"), ColorTemplate.rgb("#633cc6"), ColorTemplate.rgb("#ee6f23"),
                ColorTemplate.rgb("#91000d"), ColorTemplate.rgb("#681364"), ColorTemplate.rgb("#1d9266"), ColorTemplate.rgb("#4e76a3"), ColorTemplate.rgb("#3244a7"),
                ColorTemplate.rgb("#bd7030"), ColorTemplate.rgb("#00d543"), ColorTemplate.rgb("#c00f80"), ColorTemplate.rgb("#fd309b"), ColorTemplate.rgb("#a1573a"),
                ColorTemplate.rgb("#a9c23c"), ColorTemplate.rgb("#10788b"), ColorTemplate.rgb("#648c2f"), ColorTemplate.rgb("#c2a233"), ColorTemplate.rgb("#005928"),
                ColorTemplate.rgb("#783217")
        };

        /**
         * Wraps to the start once the counter passes the last colour, so the 32nd call in a row
         * returns the first colour again.
         */
        private int getNext(){
            if(colorCounter >= _colors.length)
                clearCounter();
            return _colors[colorCounter++];
        }

        private void clearCounter(){
            colorCounter = 0;
        }
    }

    /**
     * Подсказка для показа информации при внужном значении
     */
    public class MarkerViewClass extends MarkerView {
        /**
         * Text view from the marker layout that receives the formatted popup text.
         */
        private TextView _tvContent;
        private Chart _chart;

        public MarkerViewClass(Context context, int layoutResource, Chart chart) {
            super(context, layoutResource);

            // Looks up tvContent in the marker layout. The listener hooked up below lets the first
            // selection turn on markers hidden by clearChilds.
            _tvContent = (TextView) findViewById(R.id.tvContent);
            _tvContent.setMaxWidth(getWidth());
            _chart = chart;
            _chart.setOnChartValueSelectedListener(new ValueSelected(_chart));
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Fills the text only when chart, entry and highlight are all present; otherwise the
            // previous text stays and super is not called.
            if(_chart != null && e != null && highlight != null ){
                // Uses the default-locale pattern; whole numbers print without a decimal
                // separator, so 3.0 prints as 3.
                DecimalFormat numberFormat = new DecimalFormat();
                numberFormat.setDecimalSeparatorAlwaysShown(false);

                if(_chart instanceof PieChart){
                    // Pie text is "label: value plural", where the plural is the string stored as
                    // entry data, or empty.
                    _tvContent.setText(String.format(Locale.US, "%s: %s %s", ((PieEntry) e).getLabel(), numberFormat.format(e.getY()), e.getData() != null ? (String)e.getData():""));
                }else{
                    // x is the category index, used both for the axis label and as the entry index
                    // within each data set; yValue holds the data set index from the highlight.
                    int xValue = Math.round(e.getX());
                    int yValue = Math.round(highlight.getDataSetIndex());

                    IAxisValueFormatter axisValueFormatter = _chart.getXAxis().getValueFormatter();
                    IDataSet dataSet = _chart.getData().getDataSetByIndex(yValue);
                    if(dataSet instanceof BarDataSet){
                        float switchedValue = 0;
                        // Stacked case: the value of the tapped segment is read by stack index
                        // from the entry at xValue.
                        if(((BarDataSet) dataSet).isStacked()){
                            switchedValue = ((BarDataSet) dataSet).getValues().get(xValue).getYVals()[highlight.getStackIndex()];
                        }else{
                            // Plain case: sums every series at this category, which works because
                            // each data set holds one entry per row. For example, series values 3
                            // and 5 at one category give 8.
                            for(int i = 0; i < _chart.getData().getDataSetCount(); i++) {
                                switchedValue += _chart.getData().getDataSetByIndex(i).getEntryForIndex(xValue).getY();
                            }
                        }
                        // Builds "category\nseries: value / total plural". Stacked bars use the
                        // stack label, print the segment value through Float (3 shows as 3.0) and
                        // show the entry y after the slash. Plain bars show the slash total only
                        // with more than one series, for example "Jan\nA: 3 / 8".
                        _tvContent.setText(String.format(Locale.US, "%s\n%s: %s%s %s",
                                axisValueFormatter.getFormattedValue(xValue, _chart.getXAxis()),
                                ((BarDataSet) dataSet).isStacked() ? ((BarDataSet) dataSet).getStackLabels()[highlight.getStackIndex()] : dataSet.getLabel(),
                                ((BarDataSet) dataSet).isStacked() ? Float.valueOf(switchedValue) : numberFormat.format(e.getY()),
                                ((BarDataSet) dataSet).isStacked() ? String.format(Locale.US, " / %s", numberFormat.format(e.getY())) : (_chart.getData().getDataSetCount() > 1 ? String.format(Locale.US, " / %s", numberFormat.format(switchedValue)) : ""),
                                e.getData() != null ? (String)e.getData():""));
                    }

                    // Line markers show the category, series label, value and plural, with no
                    // total.
                    if(dataSet instanceof LineDataSet){
                        _tvContent.setText(String.format(Locale.US, "%s\n%s: %s %s",
                                axisValueFormatter.getFormattedValue(xValue, _chart.getXAxis()),
                                dataSet.getLabel(),
                                numberFormat.format(e.getY()),
                                e.getData() != null ? (String)e.getData():""));
                    }
                }
                super.refreshContent(e, highlight);
            }
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the marker left by half its width and up by its full height, centring it
            // above the touched point; integer division drops the odd pixel.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    private class ValueSelected implements OnChartValueSelectedListener{
        private Chart _chart;

        ValueSelected(Chart chart) {
            _chart = chart;
        }

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // Turns markers on for this chart after clearChilds disabled them; onNothingSelected
            // leaves them on.
            _chart.setDrawMarkers(true);
        }

        @Override
        public void onNothingSelected() {

        }
    }

    /**
     * Non-static inner class, so callers create it through a ChartBox instance, for example
     * box.new CircleDiagramData("A", 1f).
     */
    public class CircleDiagramData {
        String name;
        float value;
        String plural;

        /**
         * The plural defaults to an empty string, so the marker prints nothing after the value.
         */
        public CircleDiagramData(String name, float value){
            this.name = name;
            this.value = value;
            this.plural = "";
        }

        public CircleDiagramData(String name, float value, String plural){
            this.name = name;
            this.value = value;
            this.plural = plural;
        }
    }

    /**
     * One category row: nameField becomes the x axis label, values holds one number per series,
     * and plurals holds one suffix per value. Every row needs at least as many values and plurals
     * as row 0, because the prepare methods index all rows by the length of row 0.
     */
    public class BlockDiagramData{
        String[] plurals;
        String nameField;
        float[] values;

        /**
         * The first argument is stored as nameField, and plurals gets one empty string per value,
         * so indexing by value column stays in range.
         */
        public BlockDiagramData(String pluralsField, float[] values){
            this.nameField = pluralsField;
            this.values = values;
            this.plurals = initEmptyPlurals(values.length);
        }

        /**
         * The caller's plurals are stored as given and must cover every value index.
         */
        public BlockDiagramData(String pluralsField, float[] values, String[] plurals){
            this.nameField = pluralsField;
            this.values = values;
            this.plurals = plurals;
        }

        private String[] initEmptyPlurals(int length){
            String[] tmpPlurals = new String[length];
            Arrays.fill(tmpPlurals, "");
            return tmpPlurals;
        }
    }
}
