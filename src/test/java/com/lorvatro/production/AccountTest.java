/*
 * Robolectric tests that drive MainActivity's drawer into the login, register, profile, suggestion
 * and settings screens and check what they show and what they leave in AppState. Each test starts
 * MainActivity, opens each screen from the intent that fired it, and waits on the AppHost with
 * runUntil for toasts, dialogs or state. Because AppState is static, setUp and tearDown reset the
 * fields the tests change.
 */
package com.lorvatro.production;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.UserInfo;

import com.lorvatro.utils.AppState;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import musicserver.MusicServer;

import org.junit.After;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens reached from the drawer, against the stub server and its demo user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The stub server's demo account; the tests sign in to it with the password "secret1".
     */
    static final String EMAIL = "listener@example.com";
    private final AppHost host = new AppHost();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Set before start so each test begins signed out, online and with accounts offered,
        // whatever an earlier test left behind.
        AppState.isLoggedIn = false;
        AppState.currentUser = null;
        AppState.isLoginEnabled = true;
        AppState.isOnline = true;
    }

    @After
    public void tearDown() {
        // appDetailsDecideWhetherDrawerOffersAccounts turns this off, so it is put back for the
        // next test.
        AppState.isLoginEnabled = true;
        host.stop();
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        host.run();
    }

    /** Picks a drawer item and builds the screen it starts. */
    private <T extends Activity> T open(Activity from, int item, Class<T> type) {
        // An item of 0 selects nothing and only reads an intent that from has already fired, as
        // after a tap on a link or a dialog button.
        if (item != 0) {
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent passes its extras, such as "from", on to the new
        // screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void clickAndAwaitToast(AppHost host, Activity activity, int button, String toast) throws Exception {
        // Clearing first stops an earlier toast with the same text from ending the wait at once.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivity signIn(String password) throws Exception {
        LoginActivity login = open(main, R.id.nav_login, LoginActivity.class);
        type(login, R.id.et_login_email, EMAIL);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.button_login).performClick();
        // Waits for either outcome: the screen finishing on success or any toast on failure.
        host.runUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // Cycles main through pause and resume, as on return from the login screen, before the
        // tests read its drawer.
        controller.pause().resume();
        return login;
    }

    private String drawerTitle() {
        return main.navigationView.getMenu().findItem(R.id.nav_login).getTitle().toString();
    }

    @Test
    public void loginFromDrawerRefusesWrongPasswordThenSignsIn() throws Exception {
        start();
        LoginActivity login = signIn("wrong");
        assertEquals("Wrong e-mail address or password", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isLoggedIn);
        // The drawer opens the login screen with "from" set to "app".
        assertEquals("app", login.getIntent().getStringExtra("from"));

        // The same login screen stays open after a failed try, so the right password is typed into
        // it.
        type(login, R.id.et_login_password, "secret1");
        clickAndAwaitToast(host, login, R.id.button_login, "Login successful");
        assertTrue(login.isFinishing());
        controller.pause().resume();
        assertEquals(main.getString(R.string.logout), drawerTitle());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void profileShowsSignedInUser() throws Exception {
        start();
        signIn("secret1");
        ProfileActivity profile = open(main, R.id.nav_profile, ProfileActivity.class);
        assertEquals(EMAIL, ((TextView) profile.findViewById(R.id.tv_profile_email)).getText().toString());
    }

    @Test
    public void logoutFromDrawerSignsOut() throws Exception {
        start();
        signIn("secret1");
        // Picking the login item while signed in signs the user out yet still starts the login
        // screen, which open asserts.
        open(main, R.id.nav_login, LoginActivity.class);
        controller.pause().resume();
        assertFalse(AppState.isLoggedIn);
        assertEquals(main.getString(R.string.login), drawerTitle());
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void registerChecksFieldsThenCreatesAccountThatSignsIn() throws Exception {
        start();
        LoginActivity login = open(main, R.id.nav_login, LoginActivity.class);
        login.findViewById(R.id.tv_login_signup).performClick();
        RegisterActivity register = open(login, 0, RegisterActivity.class);
        // Each field is wrong in its own way: no name or phone, an e-mail address with a space,
        // and a password ending in a space.
        type(register, R.id.et_register_email, "new listener");
        type(register, R.id.et_register_password, "pass ");
        register.findViewById(R.id.button_register).performClick();
        host.run();
        assertEquals(main.getString(R.string.cannot_empty), ((EditText) register.findViewById(R.id.et_register_name)).getError());
        assertEquals(main.getString(R.string.error_invalid_email), ((EditText) register.findViewById(R.id.et_register_email)).getError());
        assertEquals(main.getString(R.string.pass_end_space), ((EditText) register.findViewById(R.id.et_register_password)).getError());
        assertEquals(main.getString(R.string.cannot_empty), ((EditText) register.findViewById(R.id.et_register_phone)).getError());
        // Only the field errors show; no toast appears, unlike the server's answers below.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_register_name, "New Listener");
        type(register, R.id.et_register_email, EMAIL);
        type(register, R.id.et_register_password, "newpass");
        type(register, R.id.et_register_phone, "5550199");
        // The demo address is taken, so the server refuses it and the screen stays open.
        clickAndAwaitToast(host, register, R.id.button_register, "This e-mail address is already registered");
        assertFalse(register.isFinishing());
        type(register, R.id.et_register_email, "new@example.com");
        clickAndAwaitToast(host, register, R.id.button_register, "Registration successful, please log in");
        assertTrue(register.isFinishing());

        // The login screen opened earlier is still there after register finishes, and the new
        // account signs in on it.
        type(login, R.id.et_login_email, "new@example.com");
        type(login, R.id.et_login_password, "newpass");
        clickAndAwaitToast(host, login, R.id.button_login, "Login successful");
        assertTrue(AppState.isLoggedIn);
    }

    @Test
    public void suggestionRefusesEmptyTextThenSends() throws Exception {
        start();
        SuggestionActivity suggestion = open(main, R.id.nav_suggest, SuggestionActivity.class);
        // Sending with the field empty only shows the prompt toast.
        clickAndAwaitToast(host, suggestion, R.id.button_suggestion_send, main.getString(R.string.enter_suggestion));
        type(suggestion, R.id.et_suggestion, "More jazz, please");
        clickAndAwaitToast(host, suggestion, R.id.button_suggestion_send, "Thank you for your suggestion");
        assertTrue(suggestion.isFinishing());
    }

    @Test
    public void settingsShowAppNameAndVersion() throws Exception {
        start();
        SettingActivity setting = open(main, R.id.nav_settings, SettingActivity.class);
        assertEquals(main.getString(R.string.app_name), ((TextView) setting.findViewById(R.id.tv_setting_app_name)).getText().toString());
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_setting_version)).getText().toString());
    }

    @Test
    public void staleTokenAtStartShowsUnauthorisedDialogWhoseButtonSignsOut() throws Exception {
        // A user marked as signed in before start, so MainActivity's first requests carry this
        // user's id and token, which the server answers with the expired-session message.
        AppState.currentUser = new UserInfo("1", "stale", EMAIL, "");
        AppState.isLoggedIn = true;
        start();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired, please log in again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's only button signs the user out and starts the login screen from main, which
        // open with item 0 checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(AppState.isLoggedIn);
        open(main, 0, LoginActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appDetailsDecideWhetherDrawerOffersAccounts() throws Exception {
        // Reaches into the stub server's private records and sets a stored value of the "app"
        // record to "false" before start, so the app_details answer at startup says accounts are
        // off.
        Field records = MusicServer.class.getDeclaredField("records");
        records.setAccessible(true);
        ((Map<String, List<String[]>>) records.get(host.server)).get("app").get(0)[2] = "false";
        start();
        // Waits until the loaded details have cleared the flag.
        host.runUntil(() -> !AppState.isLoginEnabled);
        Menu menu = main.navigationView.getMenu();
        // With accounts off, the drawer hides the login, profile and suggestion items.
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertFalse(menu.findItem(R.id.nav_suggest).isVisible());
    }
}
