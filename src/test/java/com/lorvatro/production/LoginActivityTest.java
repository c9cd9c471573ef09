/*
 * Checks LoginActivity's input checks, its remember-me state across launches and its links out,
 * plus ForgotPasswordActivity, all against AppHost's stub server. setUp clears AppState's login
 * fields so each test starts logged out. Typing and click-then-wait-for-toast come from
 * AccountTest's helpers.
 */
package com.lorvatro.production;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvatro.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorvatro.production.AccountTest.EMAIL;
import static com.lorvatro.production.AccountTest.clickAndAwaitToast;
import static com.lorvatro.production.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LoginActivity's checks, "remember me" and links, and ForgotPasswordActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each test gets a new stub server, and AppState.SERVER_URL is pointed at it.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // AppState is static and shared between tests, so the login fields are reset before each
        // one.
        AppState.isLoggedIn = false;
        AppState.currentUser = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The login screen as ApiHelper.handleLoginClick starts it. */
    private LoginActivity openLogin() {
        // Adds the "from" extra set to "app".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "app");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Reads the error text the screen set on a field, or null if it set none.
     */
    private static CharSequence error(LoginActivity login, int field) {
        return ((EditText) login.findViewById(field)).getError();
    }

    @Test
    public void checksRefuseEmptyOrInvalidEmailAndTrailingSpace() throws Exception {
        LoginActivity login = openLogin();
        // An empty form stops at the email field with cannot_empty.
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.cannot_empty), error(login, R.id.et_login_email));
        type(login, R.id.et_login_email, "listener.example.com");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.et_login_email));
        type(login, R.id.et_login_email, EMAIL);
        // The password ends in a space, so the password check fails even though the email is now
        // valid.
        type(login, R.id.et_login_password, "secret1 ");
        login.findViewById(R.id.button_login).performClick();
        assertNull(error(login, R.id.et_login_email));
        assertEquals(login.getString(R.string.pass_end_space), error(login, R.id.et_login_password));
        // One host step gives any request time to finish. No toast and no login show that the
        // checks stopped the request.
        host.run();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isLoggedIn);
    }

    @Test
    public void rememberMeFillsFieldsNextTimeUntilUnticked() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_email, EMAIL);
        type(login, R.id.et_login_password, "secret1");
        // Tapping the row ticks the remember-me box before the first login.
        login.findViewById(R.id.ll_checkbox).performClick();
        clickAndAwaitToast(host, login, R.id.button_login, "Login successful");

        // The next launch fills both fields from the remembered login and shows the box ticked.
        login = openLogin();
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.et_login_email)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cb_rememberme)).isChecked());
        // Unticking before logging in again clears what was remembered, so the last launch shows
        // the box unticked.
        login.findViewById(R.id.ll_checkbox).performClick();
        clickAndAwaitToast(host, login, R.id.button_login, "Login successful");

        assertFalse(((CheckBox) openLogin().findViewById(R.id.cb_rememberme)).isChecked());
    }

    @Test
    public void linksOpenSignUpForgotPasswordAndSkipToMain() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_login_signup).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_forgotpass).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Skip opens MainActivity and finishes the login screen.
        login.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesEmptyThenShowsServersAnswer() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // An empty address gives the local enter_email toast. The next two toasts carry the
        // server's reply for a known address and an unknown one.
        clickAndAwaitToast(host, forgot, R.id.button_forgot_send, forgot.getString(R.string.enter_email));
        type(forgot, R.id.et_forgot_email, EMAIL);
        clickAndAwaitToast(host, forgot, R.id.button_forgot_send, "A password reset was requested for " + EMAIL);
        type(forgot, R.id.et_forgot_email, "nobody@example.com");
        clickAndAwaitToast(host, forgot, R.id.button_forgot_send, "No account uses this e-mail address");
    }
}
