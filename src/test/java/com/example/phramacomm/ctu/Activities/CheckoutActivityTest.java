/*
 * Robolectric tests of the cart and checkout flow. The cart button on an article adds the product
 * to ShopModel.CART_ITEMS. After a pause and resume, the landing toolbar shows its checkout button
 * once the cart is non-empty. CheckoutActivity shows one row per product, changes quantities
 * through a NumberPicker dialog, and either pays from the wallet or sends an order request without
 * paying. Results are checked against the orders and wallets kept in StubServer.state(). setUp
 * keeps a live LandingActivity controller and waits for wallet data, which wallet payment depends
 * on.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.ShopModel;
import com.example.phramacomm.ctu.Models.WalletModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    /**
     * A controller rather than a bare activity, so openCheckout can pause and resume the landing
     * screen to make it re-read the cart.
     */
    private ActivityController<LandingActivity> landing;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
        landing = Robolectric.buildActivity(LandingActivity.class).setup();
        // Wallet payment reads this static field; waiting here keeps the tests from racing its
        // background load.
        TestSupport.waitFor("wallet data", () -> WalletModel.WALLET_DATA != null);
    }

    /** Opens the article and taps its cart button, as the user does. */
    private void addToCart(String articleId) {
        ItemDetailActivity detail = Screens.article(articleId);
        Screens.tap(detail, R.id.cart_img);
        detail.finish();
    }

    /** Back on the home screen, its toolbar cart opens the checkout screen. */
    private CheckoutActivity openCheckout() {
        // Pausing and resuming makes the landing screen re-check the cart, so the checkout button
        // added in another screen becomes visible; the assertion below fails otherwise.
        landing.pause().resume();
        View checkout = landing.get().findViewById(R.id.checkout_button);
        assertEquals(View.VISIBLE, checkout.getVisibility());
        checkout.performClick();
        return Screens.follow(landing.get(), CheckoutActivity.class);
    }

    /**
     * Tapping a row opens its quantity dialog; the picker value is set and confirmed, and
     * advance(0) runs pending main-thread work so the row and total texts are updated before
     * anyone reads them.
     */
    private void pickQuantity(CheckoutActivity checkout, int row, int quantity) {
        ((LinearLayout) checkout.findViewById(R.id.cart_holder)).getChildAt(row).performClick();
        Screens.find(Screens.dialog().getWindow().getDecorView(), NumberPicker.class).setValue(quantity);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.advance(0);
    }

    private static String text(CheckoutActivity checkout, int row, int id) {
        return Screens.text(((LinearLayout) checkout.findViewById(R.id.cart_holder)).getChildAt(row), id);
    }

    /**
     * In the dialog opened by the checkout button, the negative button pays from the wallet and
     * the positive button sends an order without payment.
     */
    private void chooseWallet(CheckoutActivity checkout) {
        checkout.findViewById(R.id.checkout_button).performClick();
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.advance(0);
    }

    @Test
    public void payWithWallet() throws Exception {
        assertEquals(View.GONE, landing.get().findViewById(R.id.checkout_button).getVisibility());
        addToCart("1020");
        addToCart("1021");
        CheckoutActivity checkout = openCheckout();
        assertEquals("Team cap", text(checkout, 0, R.id.item_title));
        // The cap row must cost R120, since 120 + 85.5 gives the R 205.50 total.
        assertEquals("R 85.5", text(checkout, 1, R.id.total_item));
        assertEquals("Total: R 205.50", Screens.text(checkout, R.id.total_text));

        // three caps are more than the wallet holds (R250)
        pickQuantity(checkout, 0, 3);
        assertEquals("Quantity: 3", text(checkout, 0, R.id.quantity_text));
        assertEquals("R 360.0", text(checkout, 0, R.id.total_item));
        // Three caps come to 3 × 120 = 360, and 360 + 85.5 = 445.50, which is more than the R250
        // wallet balance.
        assertEquals("Total: R 445.50", Screens.text(checkout, R.id.total_text));
        chooseWallet(checkout);
        TestSupport.waitFor("funds snackbar", () -> Screens.snackbarShows(checkout,
                "Unable to complete purchase, please check your balance and try again"));
        // This JSONObject is read again after the successful payment, so that later balance check
        // relies on the stub changing the same object in place.
        JSONObject wallet = StubServer.state().getJSONArray("wallets").getJSONObject(0);
        assertEquals(250.0, wallet.getDouble("balance"), 0.001);
        assertEquals(0, StubServer.state().getJSONArray("orders").length());
        // A refused payment leaves the screen open so that the quantity can be lowered and payment
        // tried again.
        assertFalse(checkout.isFinishing());

        pickQuantity(checkout, 0, 1);
        chooseWallet(checkout);
        TestSupport.waitFor("screen closed", checkout::isFinishing);
        // 250 − 205.5 = 44.5, so exactly one order total was charged.
        assertEquals(44.5, wallet.getDouble("balance"), 0.001);
        JSONArray orders = StubServer.state().getJSONArray("orders");
        assertEquals(1, orders.length());
        assertEquals(205.5, orders.getJSONObject(0).getDouble("total"), 0.001);
        // A successful payment empties the shared cart.
        assertEquals(0, ShopModel.CART_ITEMS.length());
        assertEquals("Thank you for your purchase. You will receive your order details via email",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestOrdersWithoutPaying() throws Exception {
        addToCart("1022");
        // The same article is added twice, so the merge into one row is exercised.
        addToCart("1022");
        CheckoutActivity checkout = openCheckout();
        // the same product twice is one row of two
        assertEquals(1, ((LinearLayout) checkout.findViewById(R.id.cart_holder)).getChildCount());
        assertEquals("Quantity: 2", text(checkout, 0, R.id.quantity_text));
        // One row of two totalling R900.00 means the product costs R450.
        assertEquals("Total: R 900.00", Screens.text(checkout, R.id.total_text));

        checkout.findViewById(R.id.checkout_button).performClick();
        // The positive button sends the order without payment, which is why the wallet balance
        // below stays at 250.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("screen closed", checkout::isFinishing);
        JSONObject order = StubServer.state().getJSONArray("orders").getJSONObject(0);
        // The order is tied to the signed-in user's email.
        assertEquals(TestSupport.USER, order.getString("email"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        assertEquals(250.0, StubServer.state().getJSONArray("wallets").getJSONObject(0).getDouble("balance"), 0.001);
        assertEquals(0, ShopModel.CART_ITEMS.length());
    }
}
