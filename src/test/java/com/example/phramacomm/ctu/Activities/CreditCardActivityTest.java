/*
 * Robolectric tests of CreditCardActivity, which moves an amount, guarded by a PIN, into the
 * wallet account kept by StubServer. pay fills the amount and PIN fields and presses the scan_card
 * button. A successful transfer shows a receipt dialog and updates the balance on
 * LandingActivity's static wallet_button. A wrong PIN shows the service's message in a snackbar
 * and leaves the balance as it was. setUp opens the landing screen first so that button exists.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreditCardActivityTest {

    private LandingActivity landing;
    private CreditCardActivity payment;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
        // The landing screen must exist before a payment, because the success path writes the new
        // balance into LandingActivity.wallet_button.
        landing = Screens.landing();
        payment = TestSupport.start(CreditCardActivity.class);
    }

    private void pay(String amount, String pin) {
        ((EditText) payment.findViewById(R.id.amount_et)).setText(amount);
        ((EditText) payment.findViewById(R.id.pin_et)).setText(pin);
        payment.findViewById(R.id.scan_card).performClick();
    }

    private JSONObject account() throws Exception {
        // The first wallet account in the stub state starts at 500, as the wrong-PIN test shows.
        return StubServer.state().getJSONArray("walletAccounts").getJSONObject(0);
    }

    @Test
    public void transferShowsReceiptAndBalance() throws Exception {
        pay("120", "4321");
        // The transfer completes asynchronously; the receipt dialog appearing marks the end of it.
        TestSupport.waitFor("receipt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog receipt = ShadowAlertDialog.getLatestAlertDialog();
        // The receipt number is the one the stub recorded for the transfer, and the dialog message
        // must end with it.
        String receiptNo = StubServer.state().getJSONArray("transfers").getJSONObject(0).getString("receiptNo");
        assertTrue(Shadows.shadowOf(receipt).getMessage().toString().endsWith("Your receipt number is " + receiptNo));
        // 500 − 120 = 380.
        assertEquals(380.0, account().getDouble("balance"), 0.001);
        TestSupport.waitFor("balance on the home screen",
                () -> LandingActivity.wallet_button.getText().toString().equals("Balance: R380.00"));
        assertEquals(View.VISIBLE, LandingActivity.wallet_button.getVisibility());
    }

    @Test
    public void wrongPinShowsServiceMessage() throws Exception {
        pay("120", "1111");
        TestSupport.waitFor("message", () -> Screens.snackbarShows(payment, "Incorrect PIN"));
        // After a failure the pay button is enabled again and the progress bar hidden, so the user
        // can retry.
        assertTrue(payment.findViewById(R.id.scan_card).isEnabled());
        assertEquals(View.GONE, payment.findViewById(R.id.progress_bar).getVisibility());
        // A failed transfer never opens a receipt dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(500.0, account().getDouble("balance"), 0.001);
    }
}
