package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.utils.MyDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Bottom popup picking a date and time, written as "yyyy-MM-dd HH:mm" into the given TextView.
 */
public class DateSelector extends PopupWindow {

	@SuppressLint("SimpleDateFormat")
	public DateSelector(Activity activity, final TextView tv) {
		super(activity);
		View v = LayoutInflater.from(activity).inflate(R.layout.date_time_dialog, null);
		final DatePicker dp = (DatePicker) v.findViewById(R.id.datePicker);
		final TimePicker tp = (TimePicker) v.findViewById(R.id.timePicker);
		tp.setIs24HourView(true);
		// Starts from the shown time when it parses, else from now.
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tv.getText().toString()));
		} catch (ParseException e) {
		}
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(Calendar.MINUTE));
		v.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyDate d = new MyDate();
				tv.setText(dp.getYear() + "-" + d.format(dp.getMonth() + 1) + "-" + d.format(dp.getDayOfMonth())
						+ " " + d.format(tp.getCurrentHour()) + ":" + d.format(tp.getCurrentMinute()));
				dismiss();
			}
		});
		v.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}
}
