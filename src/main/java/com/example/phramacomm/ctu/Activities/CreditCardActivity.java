/*
 * Collects an amount and the wallet PIN and starts a wallet payment. The button runs makePayment,
 * which rejects empty fields and packs both values into a JSON body. It then stores the PIN,
 * disables the button and shows the bar before calling PaymentModel. scan_card and progress_bar
 * are static so PaymentModel can reach them after the call; they point at the views of the most
 * recently created instance.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.PaymentModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an amount from the user's wallet to the destination wallet: the amount and the wallet PIN
 * go to PaymentModel, which shows the receipt or, through the static views here, the error.
 */
public class CreditCardActivity extends AppCompatActivity {

    /**
     * Static and replaced by each new instance; also the anchor for the validation snackbar.
     */
    public static Button scan_card;
    public static ProgressBar progress_bar;
    private Activity activity;
    private Toolbar mToolbar;
    private EditText amount_et;
    private EditText pin_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        amount_et = (EditText) findViewById(R.id.amount_et);
        pin_et = (EditText) findViewById(R.id.pin_et);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        scan_card = (Button) findViewById(R.id.scan_card);
        scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePayment();
            }
        });

        handleToolbar();
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Payment");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void makePayment() {
        // Trimmed, so input of only spaces counts as empty.
        String amount = amount_et.getText().toString().trim();
        String pin = pin_et.getText().toString().trim();
        if (amount.isEmpty() || pin.isEmpty()) {
            // Nothing is sent and the button stays enabled, so the user can correct and tap again.
            Snackbar.make(scan_card, "Please enter the amount and your PIN", Snackbar.LENGTH_LONG).show();
            return;
        }

        JSONObject userData = new JSONObject();
        try {
            // The amount goes as the raw entered text under "ispcash_transactionCost"; it is not
            // parsed or range-checked here.
            userData.put("ispcash_transactionCost", amount);
            userData.put("pin", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a transfer PaymentModel refreshes the balance with the stored wallet PIN, which is
        // the one entered here.
        FrameworkActivity.WALLET_PIN = pin;

        // PaymentModel re-enables the button and hides the bar when the transfer fails.
        scan_card.setEnabled(false);
        progress_bar.setVisibility(View.VISIBLE);
        // The button was disabled just before this call, so a second tap can't start another
        // payment while this one runs.
        new PaymentModel().makePaymenRequest(activity, userData);
    }
}
