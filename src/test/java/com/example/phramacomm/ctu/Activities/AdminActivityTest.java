/*
 * Robolectric tests for the admin broadcast screen. Each test signs in, opens Admin from the
 * landing drawer, picks targets on the category grid or the sub-category list, and sends a message
 * through two dialogs. The stub server records each published message, and the tests check the
 * categoryids it received. setUp captures the intent that the drawer fires, so every test starts
 * AdminActivity the same way.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.example.phramacomm.ctu.Models.RegistrationModel;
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

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    /**
     * The intent fired by the drawer's Admin entry, reused to start the screen in each test.
     */
    private Intent admin;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        LandingActivity landing = Screens.landing(TestSupport.nextStarted(Screens.signIn("admin@test.example", "9999")));
        Screens.drawer(landing, "Admin");
        admin = TestSupport.nextStarted(landing);
        // Confirms that the captured intent really targets AdminActivity before any test relies on
        // it.
        assertEquals(AdminActivity.class.getName(), admin.getComponent().getClassName());
    }

    /** Types the message in the first dialog, confirms it in the second, and waits for the server. */
    private JSONObject send(AdminActivity activity, String message) {
        // The first dialog holds the message field.
        Screens.find(Screens.dialog().getWindow().getDecorView(), EditText.class).setText(message);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Gives the confirmation dialog time to show before its positive button is pressed.
        TestSupport.advance(10);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        JSONArray messages = StubServer.state().optJSONArray("messages");
        // Both must hold: the stub has recorded a message and the admin screen has closed itself.
        TestSupport.waitFor("the published message", () -> messages.length() > 0
                && activity.isFinishing());
        assertEquals("Message has been delivered successfully", ShadowToast.getTextOfLatestToast());
        // The last entry is the message this call just sent.
        return messages.optJSONObject(messages.length() - 1);
    }

    @Test
    public void pickedCategoryGetsTheMessage() throws Exception {
        AdminActivity activity = TestSupport.start(AdminActivity.class, admin);
        View sendImage = activity.findViewById(R.id.toolbar).findViewById(R.id.send_image);
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, sendImage.getVisibility());

        sendImage.performClick();
        JSONObject sent = send(activity, "Library closes early");
        assertEquals("[2]", sent.getJSONArray("categoryids").toString());
        assertEquals("Library closes early", sent.getString("message"));
    }

    @Test
    public void subCategoryOrAllCategories() throws Exception {
        // News (tile 0) opens its children; World (group 1, no children of its own) is picked
        AdminActivity activity = TestSupport.start(AdminActivity.class, admin);
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        ((ExpandableListView) activity.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.done_button).performClick();
        activity.findViewById(R.id.toolbar).findViewById(R.id.send_image).performClick();
        // World's id 12 is sent on its own; its parent News is not added.
        assertEquals("[12]", send(activity, "World cup").getJSONArray("categoryids").toString());

        activity = TestSupport.start(AdminActivity.class, admin);
        activity.findViewById(R.id.sendall_button).performClick();
        // Send-all goes out as the single id -1, not as a list of every category.
        assertEquals("[-1]", send(activity, "Everyone").getJSONArray("categoryids").toString());
    }

    @Test
    public void parentPickedAgainWithoutSubCategoriesGetsTheMessage() throws Exception {
        // World picked under News, News unticked, then ticked again and its panel left with Done
        AdminActivity activity = TestSupport.start(AdminActivity.class, admin);
        GridView grid = activity.findViewById(R.id.grid_view);
        grid.performItemClick(null, 0, 0);
        ((ExpandableListView) activity.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.done_button).performClick();
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.done_button).performClick();
        activity.findViewById(R.id.toolbar).findViewById(R.id.send_image).performClick();
        // With World dropped, only News itself, id 1, is targeted.
        assertEquals("[1]", send(activity, "News only").getJSONArray("categoryids").toString());
    }

    @Test
    public void leavingBeforeTheServerRepliesIsSafe() throws Exception {
        // Built with a controller instead of TestSupport.start, so the test can pause, stop and
        // destroy the screen itself.
        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class, admin).setup();
        ((GridView) controller.get().findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        controller.get().findViewById(R.id.toolbar).findViewById(R.id.send_image).performClick();
        Screens.find(Screens.dialog().getWindow().getDecorView(), EditText.class).setText("Closing");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.advance(10);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Runs pending main-thread work so the request is queued before the screen is torn down.
        TestSupport.advance(0);
        controller.pause().stop().destroy();
        JSONArray messages = StubServer.state().optJSONArray("messages");
        TestSupport.waitFor("the published message", () -> messages.length() > 0);
        Thread.sleep(500); // the reply reaches the main looper
        // Delivers the late reply to the destroyed screen; the test passes if nothing throws.
        TestSupport.advance(10);
    }

    @Test
    public void adminEntryStaysAfterTheProfileFormLoads() throws Exception {
        // the profile screen keeps the reply's data object itself in REG_OBJ
        TestSupport.start(RegistrationActivity.class, new Intent().putExtra("update", "yes"));
        // REG_OBJ gaining "groups" shows that the profile reply has been stored.
        TestSupport.waitFor("the profile form", () -> RegistrationModel.REG_OBJ.has("groups"));
        LandingActivity landing = Screens.landing();
        Screens.drawer(landing, "Admin");
        // The drawer must still offer Admin and still lead to AdminActivity after REG_OBJ was
        // replaced.
        Screens.follow(landing, AdminActivity.class);
    }
}
