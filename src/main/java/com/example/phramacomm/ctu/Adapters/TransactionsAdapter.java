/*
 * Shows a JSONArray of transaction records as list rows, one row per element, by inflating
 * transaction_list_item and filling its date, type and amount views from that record. The row
 * count is the array length, and getView reads the element at the row's position, so the array
 * must stay in step with the list while it is shown. Each field is read straight from the
 * JSONObject, with the date and amount shaped for display.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.phramacomm.ctu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsAdapter extends BaseAdapter {
    /**
     * Each element is expected to be a JSONObject with eventDate, type, voucherId and amount
     * fields.
     */
    private JSONArray items;
    private Activity activity;


    public TransactionsAdapter(Activity activity, JSONArray items) {

        this.activity = activity;
        this.items = items;

    }

    @Override
    public int getCount() {
        return (items.length());
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled in place; a new row is inflated only when none is passed in.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.transaction_list_item, null);

        TextView voucher_date = (TextView) convertView
                .findViewById(R.id.voucher_date);
        TextView voucher_type = (TextView) convertView
                .findViewById(R.id.voucher_type);

        TextView voucher_amount = (TextView) convertView
                .findViewById(R.id.voucher_amount);

        try {
            JSONObject voucherItem = items.getJSONObject(position);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

            try {
                // eventDate is taken as milliseconds since the epoch and shown as day, short month
                // name and four-digit year, joined by hyphens. If the field is missing or not a
                // number, only the date is blanked and the rest of the row is still filled.
                voucher_date.setText(sdf.format(new Date(voucherItem.getLong("eventDate"))));
            } catch (JSONException e) {
                e.printStackTrace();
                voucher_date.setText("");
            }

            // A voucherId whose text is "null", in any case, shows the type alone. Any other id is
            // added in brackets, so type X with id 42 reads "X (42)".
            if(!voucherItem.getString("voucherId").equalsIgnoreCase("null")) {
                voucher_type.setText(voucherItem.getString("type") + " (" + voucherItem.getString("voucherId") + ")");
            }else{
                voucher_type.setText(voucherItem.getString("type"));
            }

            double amount =  voucherItem.getDouble("amount");

            // Only positive amounts are written, to two decimals: 12.5 shows as "R 12.50"; other
            // rows show none.
            if(amount > 0)
                voucher_amount.setText("R " + String.format("%.2f", amount));
            else
                voucher_amount.setText("");

        } catch (JSONException e) {
            // A missing type, voucherId or amount stops the filling here, so views not yet set
            // keep whatever text they held before.
            e.printStackTrace();
        }

        return convertView;
    }

}
