package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.example.phramacomm.ctu.Activities.CheckoutActivityTest.snackbarShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    private WalletActivity wallet;

    /** Home screen, toolbar wallet icon, then the wallet screen once its info and history are in. */
    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.signIn();
        LandingActivity landing = TestSupport.start(LandingActivity.class);
        landing.findViewById(R.id.wallet_image).performClick();
        wallet = TestSupport.start(WalletActivity.class, TestSupport.nextStarted(landing));
        TestSupport.waitFor("history", () -> history().getCount() == 3);
    }

    private ListView history() {
        return (ListView) wallet.findViewById(R.id.transactions_list);
    }

    private String text(int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    private AlertDialog redeem(String code) {
        wallet.findViewById(R.id.redeem_voucher).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.voucher_text)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(0);
        return dialog;
    }

    @Test
    public void showsWalletAndRedeemsVoucher() throws Exception {
        assertEquals("Active", text(R.id.status_text));
        assertEquals("R 250.00", text(R.id.balance_text));
        assertEquals("W-1001", text(R.id.wallet_id));
        assertTrue(((ImageView) wallet.findViewById(R.id.qr_image)).getDrawable() instanceof BitmapDrawable);

        redeem("TEST50");
        TestSupport.waitFor("new history row", () -> history().getCount() == 4);
        assertTrue(snackbarShows(wallet, "Voucher successfully redeemed"));
        assertEquals("R 300.00", text(R.id.balance_text));
        assertEquals(300.0, StubServer.state().getJSONArray("wallets").getJSONObject(0).getDouble("balance"), 0.001);
    }

    @Test
    public void refusedVouchersShowTheirMessage() throws Exception {
        redeem("TEST50");
        TestSupport.waitFor("redeemed", () -> text(R.id.balance_text).equals("R 300.00"));
        for (String code : new String[]{"TEST50", "NOSUCH1"}) {
            AlertDialog used = redeem(code);
            // the dialog opens again for another try
            TestSupport.waitFor("refused " + code, () -> ShadowDialog.getLatestDialog() != used);
            assertTrue(snackbarShows(wallet, "Incorrect voucher code entered, please try again"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        AlertDialog used = redeem("");
        assertTrue(ShadowDialog.getLatestDialog() != used);
        assertTrue(snackbarShows(wallet, "Please enter your voucher code"));
        assertEquals("R 300.00", text(R.id.balance_text));
        assertEquals(300.0, StubServer.state().getJSONArray("wallets").getJSONObject(0).getDouble("balance"), 0.001);
    }
}
