package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.ShopModel;
import com.example.phramacomm.ctu.Models.WalletModel;
import com.example.phramacomm.ctu.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    private ActivityController<LandingActivity> landing;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.signIn();
        ShopModel.CART_ITEMS = new JSONArray();
        WalletModel.WALLET_DATA = null;
        landing = Robolectric.buildActivity(LandingActivity.class).setup();
        TestSupport.waitFor("wallet data", () -> WalletModel.WALLET_DATA != null);
    }

    /** Opens the article and taps its cart button, as the user does. */
    private void addToCart(String articleId) {
        Intent intent = new Intent().putExtra(FrameworkActivity.ARTICLE_ID, articleId);
        ItemDetailActivity detail = TestSupport.start(ItemDetailActivity.class, intent);
        View cart = detail.findViewById(R.id.cart_img);
        TestSupport.waitFor("product cart button", () -> cart.getVisibility() == View.VISIBLE);
        cart.performClick();
        detail.finish();
    }

    /** Back on the home screen, its toolbar cart opens the checkout screen. */
    private CheckoutActivity openCheckout() {
        landing.pause().resume();
        View checkout = landing.get().findViewById(R.id.checkout_button);
        assertEquals(View.VISIBLE, checkout.getVisibility());
        checkout.performClick();
        return TestSupport.start(CheckoutActivity.class, TestSupport.nextStarted(landing.get()));
    }

    private void pickQuantity(CheckoutActivity checkout, int row, int quantity) {
        ((LinearLayout) checkout.findViewById(R.id.cart_holder)).getChildAt(row).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(0);
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the newest snackbar in the activity shows the text. */
    static boolean snackbarShows(android.app.Activity activity, String text) {
        TestSupport.advance(300);
        View newest = newestSnackbarText(activity.getWindow().getDecorView());
        return newest != null && ((TextView) newest).getText().toString().equals(text);
    }

    private static View newestSnackbarText(View root) {
        View newest = root.getId() == android.support.design.R.id.snackbar_text ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = newestSnackbarText(((ViewGroup) root).getChildAt(i));
                newest = found != null ? found : newest;
            }
        }
        return newest;
    }

    private static String text(android.app.Activity activity, int row, int id) {
        View view = ((LinearLayout) activity.findViewById(R.id.cart_holder)).getChildAt(row);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void chooseWallet(CheckoutActivity checkout) {
        checkout.findViewById(R.id.checkout_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.advance(0);
    }

    @Test
    public void payWithWallet() throws Exception {
        assertEquals(View.GONE, landing.get().findViewById(R.id.checkout_button).getVisibility());
        addToCart("1020");
        addToCart("1021");
        CheckoutActivity checkout = openCheckout();
        assertEquals("Team cap", text(checkout, 0, R.id.item_title));
        assertEquals("R 85.5", text(checkout, 1, R.id.total_item));
        assertEquals("Total: R 205.50", ((TextView) checkout.findViewById(R.id.total_text)).getText().toString());

        // three caps are more than the wallet holds (R250)
        pickQuantity(checkout, 0, 3);
        assertEquals("Quantity: 3", text(checkout, 0, R.id.quantity_text));
        assertEquals("R 360.0", text(checkout, 0, R.id.total_item));
        assertEquals("Total: R 445.50", ((TextView) checkout.findViewById(R.id.total_text)).getText().toString());
        chooseWallet(checkout);
        TestSupport.waitFor("funds snackbar", () -> snackbarShows(checkout,
                "Unable to complete purchase, please check your balance and try again"));
        JSONObject wallet = StubServer.state().getJSONArray("wallets").getJSONObject(0);
        assertEquals(250.0, wallet.getDouble("balance"), 0.001);
        assertEquals(0, StubServer.state().getJSONArray("orders").length());
        assertFalse(checkout.isFinishing());

        pickQuantity(checkout, 0, 1);
        chooseWallet(checkout);
        TestSupport.waitFor("screen closed", checkout::isFinishing);
        assertEquals(44.5, wallet.getDouble("balance"), 0.001);
        JSONArray orders = StubServer.state().getJSONArray("orders");
        assertEquals(1, orders.length());
        assertEquals(205.5, orders.getJSONObject(0).getDouble("total"), 0.001);
        assertEquals(0, ShopModel.CART_ITEMS.length());
        assertEquals("Thank you for your purchase. You will receive your order details via email",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestOrdersWithoutPaying() throws Exception {
        addToCart("1022");
        addToCart("1022");
        CheckoutActivity checkout = openCheckout();
        // the same product twice is one row of two
        assertEquals(1, ((LinearLayout) checkout.findViewById(R.id.cart_holder)).getChildCount());
        assertEquals("Quantity: 2", text(checkout, 0, R.id.quantity_text));
        assertEquals("Total: R 900.00", ((TextView) checkout.findViewById(R.id.total_text)).getText().toString());

        checkout.findViewById(R.id.checkout_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("screen closed", checkout::isFinishing);
        JSONObject order = StubServer.state().getJSONArray("orders").getJSONObject(0);
        assertEquals(TestSupport.USER, order.getString("email"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        assertEquals(250.0, StubServer.state().getJSONArray("wallets").getJSONObject(0).getDouble("balance"), 0.001);
        assertEquals(0, ShopModel.CART_ITEMS.length());
    }
}
