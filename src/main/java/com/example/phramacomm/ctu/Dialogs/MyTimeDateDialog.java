/*
 * Wraps a DatePickerDialog that opens on today's date and writes the chosen date into the given
 * TextView. No other state is kept.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.phramacomm.ctu.Activities.FormsActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for a form's date field. The picked date is written into the field as
 * "yyyy/MM/dd"; FormHandler sends it with "-" separators.
 */
public class MyTimeDateDialog {
    private FormsActivity activity;
    private TextView textView;

    public MyTimeDateDialog(FormsActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public void showDatePicker() {
        // Today's fields only seed the dialog's starting date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is 0-based
                textView.setText(String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
