/*
 * Lists PrinterApp entries in a chooser and shows each app's installed label and icon. getView
 * reuses a recycled row when one is passed in and keeps that row's views in an ApplicationsHolder
 * tag, so the views are looked up by id only when a row is inflated.
 */
package ru.alleno.apprint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.alleno.apprint.R;

public class ApplicationChooserAdapter extends ArrayAdapter<PrinterApp> {
	
	private int _layoutResourceId;
	private Context _context;
	private List<PrinterApp> _data = null;

	public ApplicationChooserAdapter(Context context, int layoutResourceId, List<PrinterApp> data) {
		super(context, layoutResourceId, data);
		_layoutResourceId = layoutResourceId;
		_context = context;
		_data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PackageManager packageManager = _context.getPackageManager();
		ApplicationsHolder holder;

		if (row == null) {
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity.
			LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
			row = inflater.inflate(_layoutResourceId, parent, false);

			holder = new ApplicationsHolder();
			holder.txtTitle = row.findViewById(R.id.listview_text);
			holder.imgIcon = row.findViewById(R.id.listview_icon);

			row.setTag(holder);
		} else {
			holder = (ApplicationsHolder)row.getTag();
		}

		PrinterApp app = _data.get(position);
		try {
			// getUri() is passed to PackageManager as a package name; if that lookup fails, the
			// error is printed and the row is returned with whatever its views already hold.
			holder.txtTitle.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(app.getUri(), PackageManager.GET_META_DATA)));
			holder.imgIcon.setImageDrawable(packageManager.getApplicationIcon(app.getUri()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;
	}

	private static class ApplicationsHolder {
		TextView txtTitle;
		ImageView imgIcon;
	}
}
