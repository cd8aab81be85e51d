/*
 * Drives the login screens under Robolectric, from the splash screen through welcome, sign-up,
 * role chips and contact number to the hub. Each test checks what a screen shows, which activity
 * it starts next and what it leaves in SharedValue and the local databases. Each test resets and
 * starts Backend first and stops it afterwards, so the accounts and team rows seeded by account
 * and member exist only for that test. The helpers type into fields, click and let the main looper
 * run, then read the latest dialog or a TextInputLayout error. startFrom checks the intent a
 * screen started and launches it, which is how one screen leads to the next.
 */
package com.sylanex.ifactory.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.SharedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;

// Sign-up, admin and employee login and password reset, from the welcome screen on, against the
// Firebase Auth and backend stand-ins.
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Read after each flow to check the role, account and user values the screens saved; a refused
     * or blocked login is expected to leave them at the defaults passed to getValue and
     * getBoolean.
     */
    private final SharedValue shared = new SharedValue(TestApp.app());

    @Before
    public void setUp() {
        // Reset comes before start, so the rows one test posts are not seen by the next; two tests
        // post a member with the same user id but different block values.
        Backend.reset();
        Backend.start();
    }

    /**
     * Sets the text without idling the looper; the value is read later, when a click handler runs.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Idles after the click so that handlers posted to the main looper, such as dialogs and
        // activity starts, have run before the test checks them.
        activity.findViewById(id).performClick();
        TestApp.idle();
    }

    private static String dialogMessage() {
        // Most recently created dialog: this throws NullPointerException when none was shown and
        // ClassCastException when it is not an AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static CharSequence error(Activity activity, int tilId) {
        // Null when the layout shows no error, so comparing it to a string resource fails for a
        // field that passed validation.
        return ((TextInputLayout) activity.findViewById(tilId)).getError();
    }

    // A form post as the app's servers take it, for what an earlier session or the web portal did.
    private static void post(String url, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs run name, value, name, value, and only the values are URL-encoded; an odd count
        // throws ArrayIndexOutOfBoundsException on the last name. For "id", "a@b", "blocked", "No"
        // the body is id=a%40b&blocked=No.
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        send(url, "application/x-www-form-urlencoded", body.toString());
    }

    private static void send(String url, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 300 or more fails the test, so a seeding request the server refuses stops
        // the test before the screens run.
        assertTrue(connection.getResponseCode() < 300);
        connection.disconnect();
    }

    private static <T extends Activity> T startFrom(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the activity's queue, so a second call for
        // the same start returns null, which the refusal checks rely on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is launched with the intent that was started, so extras such as "login"
        // reach it.
        return TestApp.start(type, intent);
    }

    private Activity welcome() {
        // Pressing continue on the splash screen is expected to start WelcomeActivity.
        Activity splash = TestApp.start(Splash.class);
        click(splash, R.id.btn_continue);
        return startFrom(splash, WelcomeActivity.class);
    }

    // An admin account made by an earlier sign-up: its Firebase account and its login row.
    private void account(String email, String password, String blocked) throws Exception {
        // The Firebase user is created first, then the login row is posted with the same address
        // as id and account_id, and with blocked set to "Yes" or "No".
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        post("https://api.example/service_main.asmx/insertLogin", "id", email, "password", password,
                "vehicle_count", "NA", "blocked", blocked, "account_id", email);
    }

    // A team member the admin added, as the admin's device pushed it.
    private void member(String userId, String password, String block, String access) throws Exception {
        // The JSON is built by concatenation with no escaping, so the arguments must hold no
        // quotes or backslashes. account_id is fixed, so employee logins must name that account's
        // address.
        send("https://mobile-backend.example/tables/Amrit_Team", "application/json",
                "{\"id\":\"" + userId + "-row\",\"account_id\":\"olivia@plant.example\",\"name\":\"Eli Employee\","
                        + "\"user_id\":\"" + userId + "\",\"password\":\"" + password + "\",\"user_block\":\"" + block + "\","
                        + "\"user_access\":\"" + access + "\",\"assign_vehicle\":\"NO63850237\",\"plant_id\":\"P-01\",\"active\":\"0\"}");
    }

    private LoginActivity employeeLogin(String account, String userId, String password) {
        // Opens LoginActivity directly with source "login", skipping splash and welcome, and
        // submits the account address, user id and password in one click.
        LoginActivity login = TestApp.start(LoginActivity.class, new Intent(TestApp.app(), LoginActivity.class).putExtra("source", "login"));
        type(login, R.id.email, account);
        type(login, R.id.user_id, userId);
        type(login, R.id.password, password);
        click(login, R.id.btn_login);
        return login;
    }

    private static void waitForDialog() {
        // Polls until the latest dialog is a showing AlertDialog, for answers that arrive after a
        // network call and not within click's idle.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void signUpWithEmailCreatesTheAccountAndOpensTheHubAsAdmin() {
        Activity welcome = welcome();
        click(welcome, R.id.btn_signup);
        SignupActivity signup = startFrom(welcome, SignupActivity.class);

        type(signup, R.id.email, "olivia@plant.example");
        type(signup, R.id.password, "secret1");
        click(signup, R.id.btn_email_signup);
        // The name was left empty, so the first submit only marks til0 as required and starts
        // nothing.
        assertEquals(signup.getString(R.string.required), error(signup, R.id.til0));
        assertNull(shadowOf(signup).getNextStartedActivity());

        type(signup, R.id.name, "Olivia Owner");
        // A five-character password is refused in a dialog; "secret1" has seven characters and
        // passes.
        type(signup, R.id.password, "12345");
        click(signup, R.id.btn_email_signup);
        assertEquals("Password needs at least 6 characters", dialogMessage());
        type(signup, R.id.password, "secret1");
        click(signup, R.id.btn_email_signup);
        ChipsActivity chips = startFrom(signup, ChipsActivity.class);
        // Continuing with no chip checked shows a dialog. The test then checks the second role
        // chip and the third industry chip.
        click(chips, R.id.btn1);
        assertEquals(chips.getString(R.string.please_select_role), dialogMessage());
        Chip role = chips.findViewById(R.id.chip_role2);
        Chip industry = chips.findViewById(R.id.chip_industry3);
        role.setChecked(true);
        industry.setChecked(true);
        click(chips, R.id.btn1);

        ContactNumber contact = startFrom(chips, ContactNumber.class);
        ((Spinner) contact.findViewById(R.id.sp_country)).setSelection(1);
        click(contact, R.id.btn2);
        assertEquals(contact.getString(R.string.please_enter_contact_number), dialogMessage());
        type(contact, R.id.et1, "5550123456");
        click(contact, R.id.btn2);
        // Saving finishes asynchronously, so the test waits for the contact screen to finish
        // before reading the intent it started.
        TestApp.waitFor(() -> contact.isFinishing());

        Intent hub = shadowOf(contact).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("sign_up", hub.getStringExtra("login"));
        MainActivity main = TestApp.start(MainActivity.class, hub);
        assertEquals("admin", shared.getValue("admin", ""));
        assertEquals("olivia@plant.example", shared.getValue("account_id", ""));
        assertEquals("olivia@plant.example", shared.getValue("userEmail", ""));
        assertEquals("Olivia Owner", shared.getValue("inspector", ""));
        // A new sign-up is an admin, so the hub shows btn_wo3, which the employee test expects
        // hidden.
        assertTrue(main.findViewById(R.id.btn_wo3).isShown());

        // Sign-up also fills local data: a vehicle, settings with the "WO" work order prefix, and
        // a profile holding the checked role's text in custom2 plus the country.
        assertEquals("NO63850237", new VehicleDB(main).getVehicleList().get(0).getAsset_number());
        assertEquals("WO", new SettingDB(main).getSettings().get(0).getWo_prefix());
        assertEquals(role.getText().toString(), new UserDB(main).getUserProfileModel().getCustom2());
        assertEquals("United States", new UserDB(main).getUserProfileModel().getCountry());
    }

    @Test
    public void adminLoginRefusesAWrongPasswordThenOpensTheHub() throws Exception {
        account("olivia@plant.example", "secret1", "No");
        Activity welcome = welcome();
        click(welcome, R.id.btn_login);
        LoginActivity login = startFrom(welcome, LoginActivity.class);
        // The admin button opens SignupActivity; its title is the admin login string, not the
        // sign-up one.
        click(login, R.id.btn_admin_login);
        SignupActivity signup = startFrom(login, SignupActivity.class);
        assertEquals(signup.getString(R.string.admin_login), ((TextView) signup.findViewById(R.id.title)).getText().toString());

        type(signup, R.id.email, "olivia@plant.example");
        type(signup, R.id.password, "wrong12");
        // The wrong password brings up a dialog and starts no screen.
        click(signup, R.id.btn_email_login);
        assertEquals(signup.getString(R.string.please_check_youremail), dialogMessage());
        assertNull(shadowOf(signup).getNextStartedActivity());

        type(signup, R.id.password, "secret1");
        click(signup, R.id.btn_email_login);
        TestApp.waitFor(() -> signup.isFinishing());
        Intent hub = shadowOf(signup).getNextStartedActivity();
        assertEquals("login", hub.getStringExtra("login"));
        TestApp.start(MainActivity.class, hub);
        assertEquals("admin", shared.getValue("admin", ""));
        assertEquals("olivia@plant.example", shared.getValue("userEmail", ""));
        // skipLogin is set only after a successful admin login; the blocked test expects it to
        // stay false.
        assertTrue(shared.getBoolean("skipLogin", false));
    }

    @Test
    public void aBlockedAccountIsLockedOut() throws Exception {
        account("olivia@plant.example", "secret1", "Yes");
        // Starts SignupActivity directly with source "login", the same screen the admin button
        // opens.
        SignupActivity signup = TestApp.start(SignupActivity.class,
                new Intent(TestApp.app(), SignupActivity.class).putExtra("source", "login"));
        type(signup, R.id.email, "olivia@plant.example");
        type(signup, R.id.password, "secret1");
        click(signup, R.id.btn_email_login);
        // The block check answers after the login call, so the test waits for the dialog rather
        // than relying on click's idle.
        waitForDialog();
        assertEquals(signup.getString(R.string.you_are_blocked_contact), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(signup.isFinishing());
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertFalse(shared.getBoolean("skipLogin", false));
    }

    @Test
    public void aBlockedTeamMemberIsLockedOut() throws Exception {
        // Access "7" is the member's user_access.
        member("eli.emp", "pw1234", "Yes", "7");
        LoginActivity login = employeeLogin("olivia@plant.example", "eli.emp", "pw1234");
        waitForDialog();
        assertEquals(login.getString(R.string.you_are_blocked_contact), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The admin value stays empty, so a blocked member's login stores no role.
        assertEquals("", shared.getValue("admin", ""));
    }

    @Test
    public void employeeLoginOpensTheHubWithTheMembersAreas() throws Exception {
        member("eli.emp", "pw1234", "No", "7,10");
        Activity welcome = welcome();
        click(welcome, R.id.btn_login);
        LoginActivity login = startFrom(welcome, LoginActivity.class);
        type(login, R.id.email, "olivia@plant.example");
        type(login, R.id.password, "pw1234");
        click(login, R.id.btn_login);
        // user_id was left empty, so til3 is marked required.
        assertEquals(login.getString(R.string.required), error(login, R.id.til3));

        type(login, R.id.user_id, "eli.emp");
        // A wrong password for a known member is answered with the wrong-credentials dialog after
        // the lookup.
        type(login, R.id.password, "pw9999");
        click(login, R.id.btn_login);
        waitForDialog();
        assertEquals(login.getString(R.string.lg_wrong_credentials), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.password, "pw1234");
        click(login, R.id.btn_login);
        TestApp.waitFor(() -> login.isFinishing());
        Intent hub = shadowOf(login).getNextStartedActivity();
        assertEquals("employee", hub.getStringExtra("login"));
        MainActivity main = TestApp.start(MainActivity.class, hub);
        assertEquals("employee", shared.getValue("admin", ""));
        assertEquals("olivia@plant.example", shared.getValue("account_id", ""));
        assertEquals("olivia@plant.example", shared.getValue("userEmail", ""));
        assertEquals("eli.emp", shared.getUserID());
        assertEquals("Eli Employee", shared.getUserName());
        // access_area holds "wo_request,part_request" ahead of the row's own "7,10".
        assertEquals("wo_request,part_request,7,10", shared.getValue("access_area", ""));
        assertEquals("NO63850237", shared.getValue("assign_vehicle", ""));
        assertEquals("P-01", shared.getValue("plant_id", ""));
        // With those areas the hub shows btn_wo1 and btn_store1, but not btn_wo3, which the admin
        // sign-up shows, and not the EHS section.
        assertTrue(main.findViewById(R.id.btn_wo1).isShown());
        assertTrue(main.findViewById(R.id.btn_store1).isShown());
        assertFalse(main.findViewById(R.id.btn_wo3).isShown());
        assertFalse(main.findViewById(R.id.section_ehs).isShown());
    }

    @Test
    public void resetPasswordAnswersForKnownAccountsOnly() {
        // Only the Firebase user exists here; no login row is posted.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("olivia@plant.example", "secret1");
        SignupActivity signup = TestApp.start(SignupActivity.class,
                new Intent(TestApp.app(), SignupActivity.class).putExtra("source", "login"));
        click(signup, R.id.btn_reset);
        ResetPasswordActivity reset = startFrom(signup, ResetPasswordActivity.class);

        // "olivia@plant" is rejected inline on til1 as invalid, with no dialog.
        type(reset, R.id.email, "olivia@plant");
        click(reset, R.id.btn_reset);
        assertEquals(reset.getString(R.string.email_invalid), error(reset, R.id.til1));

        // A well-formed address with no Firebase user gets the check-your-email dialog.
        type(reset, R.id.email, "nobody@plant.example");
        click(reset, R.id.btn_reset);
        assertEquals(reset.getString(R.string.please_check_youremail), dialogMessage());

        // The capitalised address is still found, and the sent message names it in lower case, so
        // the screen lower-cases the input before using it.
        type(reset, R.id.email, "Olivia@plant.example");
        click(reset, R.id.btn_reset);
        assertEquals(reset.getString(R.string.lg_reset_link_sent, "olivia@plant.example"), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(reset.isFinishing());
    }
}
