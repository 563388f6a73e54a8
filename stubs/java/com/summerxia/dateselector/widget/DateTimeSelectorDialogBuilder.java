// Stand-in for DateSelector's DateTimeSelectorDialogBuilder. show() opens Android's
// DatePickerDialog on today's date; OK hands the chosen date as "yyyy-MM-dd" to the listener.
package com.summerxia.dateselector.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeSelectorDialogBuilder {
    private final Context context;
    private OnSaveListener listener;

    public interface OnSaveListener {
        void onSaveSelectedDate(String date);
    }

    private DateTimeSelectorDialogBuilder(Context context) {
        this.context = context;
    }

    public static DateTimeSelectorDialogBuilder getInstance(Context context) {
        return new DateTimeSelectorDialogBuilder(context);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(context, (view, y, m, d) -> {
            if (listener != null) listener.onSaveSelectedDate(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
