/*
 * Talks to a wallet web service by posting JSON made of service credentials, an action name and a
 * per-user data object. Each call runs on its own background thread through Connection.doHttpPost
 * and posts UI changes back with runOnUiThread. makePaymenRequest sends a 'transfer' of the amount
 * in userData to the configured destination wallet under a new reference kept in REF_ID. On
 * success it refreshes the balance and shows an OrderCompleteDialog with the receipt number;
 * otherwise it re-enables CreditCardActivity's controls and shows the service's message.
 * getUserBalance asks for 'getBalance' and shows the result on LandingActivity's wallet button, or
 * clears the stored wallet PIN on error.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.example.phramacomm.ctu.Activities.CreditCardActivity;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Connections.Connection;
import com.example.phramacomm.ctu.Dialogs.OrderCompleteDialog;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModel {

    Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Reference of the latest transfer; each makePaymenRequest call overwrites it with 16 hex
     * characters.
     */
    public static String REF_ID = "";
    String francois_card = "CARD_NUMBER_PLACEHOLDER";
    String francois_cvv = "CVV_PLACEHOLDER";

    /**
     * Sets activity and sharedPreferences, so showErrorMessage works only after this method has
     * run at least once.
     */
    public void makePaymenRequest(final Activity activity, JSONObject userData) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, activity.MODE_PRIVATE);
        final JSONObject walletPostObject = new JSONObject();

        final String url = activity.getResources().getString(R.string.sh_wallet_service);

        try {
            walletPostObject.put("user", FrameworkActivity.SH_USER);
            walletPostObject.put("password", FrameworkActivity.SH_PASSWORD);
            walletPostObject.put("action", "transfer");

            // Normalises the stored mobile number: '0123456789' becomes '27123456789',
            // '+27123456789' becomes '27123456789', and anything else is sent unchanged, including
            // an empty string when nothing is stored.
            String mobile = sharedPreferences.getString(FrameworkActivity.MOBILE, "");
            if(mobile.startsWith("0")){
                mobile = "27"+sharedPreferences.getString(FrameworkActivity.MOBILE, "").substring(1);
            } else if(mobile.startsWith("+27")){
                mobile = ""+sharedPreferences.getString(FrameworkActivity.MOBILE, "").substring(1);
            }
            // A UUID without dashes is 32 hex characters, so mid below is 16.
            REF_ID = UUID.randomUUID().toString();
            REF_ID = REF_ID.replace("-", "");

            // The reference is the first half of the dash-free UUID
            int mid = REF_ID.length() / 2; //get the middle of the String
            String[] parts = {REF_ID.substring(0,mid),REF_ID.substring(mid)};

            //Then we can select the parts we want
            REF_ID = parts[0];

            JSONObject data = new JSONObject();

            data.put("msisdn", mobile);
            // userData must hold 'pin' and 'ispcash_transactionCost'. If either is missing, the
            // JSONException skips the remaining puts, and the request is still sent without a
            // 'data' object.
            data.put("pin", userData.getString("pin"));
            data.put("destination_wallet", activity.getResources().getString(R.string.destination_wallet));
            data.put("ref", REF_ID);
            data.put("value", userData.getString("ispcash_transactionCost"));

            walletPostObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject walletPostObjectFinal = walletPostObject;
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                Connection connection = new Connection();
                // The result is parsed as JSON; a result that is not JSON lands in the catch and
                // shows the generic payment error.
                final String result = connection.doHttpPost(url, walletPostObjectFinal);

                try {
                    final JSONObject responseObject = new JSONObject(result);
                    // An 'error' of 0 means the transfer went through; any other value shows the
                    // 'data' text as the error.
                    if(responseObject.getInt("error") == 0){
                        // The balance refresh uses the PIN in FrameworkActivity.WALLET_PIN, not
                        // the one just sent, and runs on its own thread.
                        getUserBalance(activity, FrameworkActivity.WALLET_PIN);
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        final OrderCompleteDialog orderCompleteDialog = new OrderCompleteDialog(activity, dataObject.getString("receiptNo"));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderCompleteDialog.showDialog();
                            }
                        });
                    } else {

                        showErrorMessage(responseObject.getString("data"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage("Unable to make payment");
                }
            }
        });
        t.start();
    }

    /**
     * Runs on the UI thread of the activity given to makePaymenRequest and resets
     * CreditCardActivity's static scan_card and progress_bar, so those views must exist; the
     * Snackbar stays for 4000 ms.
     */
    private void showErrorMessage(final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreditCardActivity.scan_card.setEnabled(true);
                CreditCardActivity.progress_bar.setVisibility(View.GONE);
                Snackbar.make(CreditCardActivity.scan_card, data, 4000).show();
            }
        });
    }

    /**
     * Builds the same request shape as a transfer, with action 'getBalance' and a data object of
     * only msisdn and pin, and normalises the mobile number the same way.
     */
    public static void getUserBalance(final Activity activity, String pin){
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, activity.MODE_PRIVATE);
        final JSONObject walletPostObject = new JSONObject();
        final String url = activity.getResources().getString(R.string.sh_wallet_service);

        try {
            walletPostObject.put("user", FrameworkActivity.SH_USER);
            walletPostObject.put("password", FrameworkActivity.SH_PASSWORD);
            walletPostObject.put("action", "getBalance");

            String mobile = sharedPreferences.getString(FrameworkActivity.MOBILE, "");
            if(mobile.startsWith("0")){
                mobile = "27"+sharedPreferences.getString(FrameworkActivity.MOBILE, "").substring(1);
            } else if(mobile.startsWith("+27")){
                mobile = ""+sharedPreferences.getString(FrameworkActivity.MOBILE, "").substring(1);
            }

            JSONObject data = new JSONObject();
            data.put("msisdn", mobile);
            data.put("pin", pin);

            walletPostObject.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject walletPostObjectFinal = walletPostObject;

        Thread t = new Thread(new Runnable() {
            public void run()
            {
                Connection connection = new Connection();
                final String result = connection.doHttpPost(url, walletPostObjectFinal);

                try {
                    final JSONObject responseObject = new JSONObject(result);
                    // An 'error' of 1 clears the stored wallet PIN and shows the service's message
                    // on the given activity's wallet_button view. An 'error' of 0 shows 'Balance:
                    // R' plus the data text on LandingActivity's static wallet_button. Any other
                    // code changes nothing.
                    if(responseObject.getInt("error") == 1){
                        FrameworkActivity.WALLET_PIN = "";
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Snackbar.make(activity.findViewById(R.id.wallet_button),
                                            responseObject.getString("data"), Snackbar.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else if(responseObject.getInt("error") == 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LandingActivity.wallet_button.setVisibility(View.VISIBLE);
                                    LandingActivity.wallet_button.setText("Balance: R"+responseObject.getString("data"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }
}
