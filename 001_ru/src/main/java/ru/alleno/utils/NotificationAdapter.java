package ru.alleno.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Строки списка стартовых проверок: текст каждой проверки.
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {

	public NotificationAdapter(Context context, int resource, List<Notification> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getNotificationName());
		return view;
	}
}
