package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.phramacomm.ctu.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reaches the registration form's built option views the way a user sees them: by label. */
final class FormViews {

    private FormViews() {
    }

    /** The form row labelled (text or hint) so, or the row `offset` places after it. */
    static View row(Activity activity, String label, int offset) {
        ViewGroup holder = activity.findViewById(R.id.content_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (child instanceof TextView && (label.equals(((TextView) child).getText().toString())
                    || label.equals(String.valueOf(((TextView) child).getHint())))) {
                return holder.getChildAt(i + offset);
            }
        }
        throw new AssertionError("no form row " + label);
    }

    static String text(Activity activity, String label, int offset) {
        return ((TextView) row(activity, label, offset)).getText().toString();
    }

    static void type(Activity activity, String hint, String text) {
        ((EditText) row(activity, hint, 0)).setText(text);
    }

    /** Taps the selector after the label and picks the item from the dialog it opens. */
    static void pick(Activity activity, String label, int item) {
        row(activity, label, 1).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static CheckBox box(Activity activity, String label, int item) {
        return (CheckBox) ((ViewGroup) row(activity, label, 1)).getChildAt(item);
    }
}
