/*
 * Robolectric tests of the wallet screen, opened from the landing toolbar's wallet icon. setUp
 * waits until the three seeded history rows are shown. redeem opens the voucher dialog, types a
 * code and confirms. Tests then check the balance, the history rows, the snackbars and the stub
 * server's wallet, and whether a new dialog replaced the old one after a refusal.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    /**
     * Set in setUp and shared by the helpers below, so a test may use them only after setUp has
     * run.
     */
    private WalletActivity wallet;

    /** Home screen, toolbar wallet icon, then the wallet screen once its info and history are in. */
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
        LandingActivity landing = Screens.landing();
        landing.findViewById(R.id.wallet_image).performClick();
        wallet = Screens.follow(landing, WalletActivity.class);
        // The screen counts as loaded only once all three seeded history rows are listed.
        TestSupport.waitFor("history", () -> history().getCount() == 3);
    }

    private ListView history() {
        return (ListView) wallet.findViewById(R.id.transactions_list);
    }

    private String text(int id) {
        return Screens.text(wallet, id);
    }

    private AlertDialog redeem(String code) {
        wallet.findViewById(R.id.redeem_voucher).performClick();
        // The redeem button opens a support AlertDialog, and ShadowDialog.getLatestDialog returns
        // it because it is the dialog just shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.voucher_text)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) runs the work the button posted. The dialog is returned so callers can tell
        // when a different, newer dialog replaces it.
        TestSupport.advance(0);
        return dialog;
    }

    @Test
    public void showsWalletAndRedeemsVoucher() throws Exception {
        assertEquals("Active", text(R.id.status_text));
        assertEquals("R 250.00", text(R.id.balance_text));
        assertEquals("W-1001", text(R.id.wallet_id));
        assertTrue(((ImageView) wallet.findViewById(R.id.qr_image)).getDrawable() instanceof BitmapDrawable);

        // Changing the second seeded history entry to -35 makes the refreshed history hold a
        // negative amount next to the voucher's positive one.
        StubServer.state().getJSONArray("wallets").getJSONObject(0).getJSONArray("history").getJSONObject(1).put("amount", -35.0);
        redeem("TEST50");
        TestSupport.waitFor("new history row", () -> history().getCount() == 4);
        // the voucher's row reused for the purchase of -35 shows no amount
        View row = history().getAdapter().getView(0, null, history());
        assertEquals("", Screens.text(history().getAdapter().getView(2, row, history()), R.id.voucher_amount));
        assertTrue(Screens.snackbarShows(wallet, "Voucher successfully redeemed"));
        // 250 plus the voucher's 50 gives 300.
        assertEquals("R 300.00", text(R.id.balance_text));
        assertEquals(300.0, StubServer.state().getJSONArray("wallets").getJSONObject(0).getDouble("balance"), 0.001);
    }

    @Test
    public void refusedVouchersShowTheirMessage() throws Exception {
        // the seed's WELCOME100 was redeemed before: the server refuses it
        AlertDialog refused = redeem("WELCOME100");
        // the dialog opens again for another try
        TestSupport.waitFor("refused", () -> ShadowDialog.getLatestDialog() != refused);
        assertTrue(Screens.snackbarShows(wallet, "Incorrect voucher code entered, please try again"));
        // Closes the reopened dialog so the next redeem opens its own dialog.
        Screens.dialog().dismiss();
        AlertDialog empty = redeem("");
        // An empty code is refused without the server: right after redeem's advance(0), a new
        // dialog is already showing, with no waiting.
        assertTrue(ShadowDialog.getLatestDialog() != empty);
        assertTrue(Screens.snackbarShows(wallet, "Please enter your voucher code"));
        // Neither refusal may change the balance, either on screen or on the server.
        assertEquals("R 250.00", text(R.id.balance_text));
        assertEquals(250.0, StubServer.state().getJSONArray("wallets").getJSONObject(0).getDouble("balance"), 0.001);
    }
}
