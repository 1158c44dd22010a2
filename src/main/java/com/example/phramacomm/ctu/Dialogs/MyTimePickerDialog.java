/*
 * Wraps a 24-hour TimePickerDialog that opens at the current time and writes the chosen time into
 * the given TextView.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.phramacomm.ctu.Activities.FormsActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker for a form's time field. The picked time is written into the field as "HH:mm";
 * FormHandler adds the seconds when sending.
 */
public class MyTimePickerDialog {
    private FormsActivity activity;
    private TextView textView;

    public MyTimePickerDialog(FormsActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, 9 and 5 give "09:05". Locale.US keeps the digits ASCII on any
                // device locale.
                textView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }
}
