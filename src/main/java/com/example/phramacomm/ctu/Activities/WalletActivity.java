/*
 * Shows the user's wallet status, balance, ID and transaction history, plus a QR code built from
 * account and wallet values. The info and history requests run one after the other: history is
 * requested inside the info callback, whatever that callback's outcome. A successful info response
 * is cached in WalletModel.WALLET_DATA and fills the views, and only then wires the voucher
 * button. Redeeming a voucher sends the entered code, shows the returned balance and reloads the
 * history. The toolbar colours come from static AppStyleModel fields.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Adapters.TransactionsAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.WalletModel;
import com.example.phramacomm.ctu.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    private Activity activity;
    private Toolbar mToolbar;
    private SharedPreferences sharedPreferences;
    /**
     * The loading indicator is hidden after each response and also serves as the anchor view for
     * Snackbars raised from the voucher dialog.
     */
    private AVLoadingIndicatorView progress_bar;

    private ImageView qr_image;

    private TextView status_text;
    private TextView wallet_id;
    private TextView balance_text;
    private TextView last_updated_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        activity = this;

        progress_bar = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);

        qr_image = (ImageView) findViewById(R.id.qr_image);

        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        getWalletInfo();
        handleToolbar();
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Color.parseColor throws if the stored string is not a valid colour such as "#RRGGBB", so
        // both AppStyleModel colour fields must hold one.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Wallet & Balance");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests the wallet info, parses the "data" object and fills the views. A null result shows
     * a message instead. Either way, the indicator is hidden and the history request follows, so
     * history still loads after a failed info call.
     */
    private void getWalletInfo() {
        WalletModel walletModel = new WalletModel();
        walletModel.getWalletInfo(activity, new WalletModel.VolleyCallback() {
            @Override
            public void onSuccess(String result, VolleyError error) {
                if (result != null) {
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        JSONObject data = responseObj.getJSONObject("data");
                        WalletModel.WALLET_DATA = data;
                        handleViews(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(mToolbar, "Unable to get Wallet info at this time, please try again later", Snackbar.LENGTH_LONG).show();
                }
                progress_bar.setVisibility(View.GONE);
                getWalletHistory();
            }
        });
    }

    /**
     * Requests the transaction list and hands the "data" array to TransactionsAdapter; a parse
     * failure leaves the list empty and shows no message.
     */
    private void getWalletHistory() {
        WalletModel walletModel = new WalletModel();
        walletModel.getWalletHistory(activity, new WalletModel.VolleyCallback() {
            @Override
            public void onSuccess(String result, VolleyError error) {
                if (result != null) {
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        JSONArray data = responseObj.getJSONArray("data");
                        handleHistory(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar.make(mToolbar, "Unable to get Wallet info at this time, please try again later", Snackbar.LENGTH_LONG).show();
                }
                progress_bar.setVisibility(View.GONE);
            }
        });
    }

    private void handleHistory(JSONArray data) {
        ListView listView = (ListView) findViewById(R.id.transactions_list);
        TransactionsAdapter transactionsAdapter = new TransactionsAdapter(activity, data);
        listView.setAdapter(transactionsAdapter);
    }

    /**
     * Each field is read in its own try, so a missing key only skips its own view and the rest
     * still fill in.
     */
    private void handleViews(JSONObject data) {
        status_text = (TextView) findViewById(R.id.status_text);
        try {
            status_text.setText(data.getString("status"));
            // Any status other than "Active" (matched ignoring case) is coloured red.
            if (data.getString("status").equalsIgnoreCase("Active")){
                status_text.setTextColor(Color.parseColor("#0b7208"));
            }else{
                status_text.setTextColor(Color.parseColor("#91200a"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        balance_text = (TextView) findViewById(R.id.balance_text);
        try {
            double total =0.0;
            double amount = data.getDouble("wallet");
            // Only a positive amount is written: a wallet of 12.5 shows "R 12.50", while zero or a
            // negative value leaves the layout's text unchanged.
            if (amount > 0){
                total += amount;
                balance_text.setText("R " + String.format("%.2f", total));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        last_updated_text = (TextView) findViewById(R.id.last_updated_text);

        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

        wallet_id = (TextView) findViewById(R.id.wallet_id);
        try {
            wallet_id.setText(data.getString("walletId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // SET REDEEM VOUCHER LISTENER
        Button redeem_voucher = (Button) findViewById(R.id.redeem_voucher);
        // The voucher button is only wired here, so it does nothing until a wallet-info response
        // has parsed successfully.
        redeem_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVoucherDialog();
            }
        });

        // generate qr code
        //------- GENERATE QR CODE ----
        try {
            // The payload joins company_name, email, vercode, walletId, consumerId and wallet with
            // hyphens, using "na" for missing stored values; if any of the three JSON keys is
            // missing, no QR code is set.
            qr_image.setImageBitmap(generateQRBitMap(getResources().getString(R.string.company_name) + "-" + sharedPreferences.getString("email", "na") + "-" + sharedPreferences.getString("vercode", "na") + "-" + data.getString("walletId") + "-" + data.getString("consumerId") + "-" + data.getString("wallet")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects a voucher code and claims it. An empty entry shows a prompt and reopens the dialog.
     * A null result shows an error and reopens it for another try. A parsed success shows the
     * returned balance and reloads the history; Cancel simply closes the dialog.
     */
    public void showVoucherDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.voucher_dialog, null);
        dialogBuilder.setView(dialogView);

        final EditText edt = (EditText) dialogView.findViewById(R.id.voucher_text);

        dialogBuilder.setTitle("Redeem Voucher");
        dialogBuilder.setMessage("Please enter your voucher code below");
        dialogBuilder.setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only a completely empty entry is rejected; a code of spaces is sent as typed.
                if (edt.getText().toString().equalsIgnoreCase("")){
                    Snackbar.make(progress_bar,"Please enter your voucher code",Snackbar.LENGTH_SHORT).show();
                    showVoucherDialog();
                } else {
                    WalletModel walletModel = new WalletModel();
                    walletModel.claimVoucher(activity, new WalletModel.VolleyCallback() {
                        @Override
                        public void onSuccess(String result, VolleyError error) {
                            if (result != null) {
                                try {
                                    JSONObject responseObj = new JSONObject(result);
                                    JSONObject data = responseObj.getJSONObject("data");
                                    Snackbar.make(progress_bar,"Voucher successfully redeemed",Snackbar.LENGTH_LONG).show();
                                    double amount = data.getDouble("wallet");
                                    // Unlike handleViews, any returned amount is shown here, so a
                                    // balance of 0 appears as "R 0.00".
                                    balance_text.setText("R " + String.format("%.2f", amount));
                                    SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    // History is reloaded so the list includes the redemption; the
                                    // indicator is not shown again for this request.
                                    getWalletHistory();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Snackbar.make(progress_bar,"Incorrect voucher code entered, please try again",Snackbar.LENGTH_LONG).show();
                                showVoucherDialog();
                            }
                        }
                    }, edt.getText().toString());
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //pass
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Encodes the text as a 512 by 512 QR code at the highest error-correction level and copies
     * each module into an RGB_565 bitmap as black or white. On a WriterException it returns null,
     * and setImageBitmap(null) leaves the image view empty.
     */
    private Bitmap generateQRBitMap(String qrcode) {

        Bitmap bmp = null;
        Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(qrcode, BarcodeFormat.QR_CODE, 512, 512,
                    hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // BitMatrix.get is true for a dark module, which becomes a black pixel;
                    // everything else becomes white.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bmp;
    }
}
