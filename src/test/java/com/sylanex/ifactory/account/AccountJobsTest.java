/*
 * Exercises the account screen's two request flows against Backend, which setUp empties and starts
 * and the @After method stops. Each test goes through open(), which clicks a button on Account,
 * checks the started activity and builds it from that intent, then fills an AlertDialog form. A
 * customisation send finishes after the click, so the tests wait with TestApp.waitFor() while the
 * looper runs and then read back the stored table rows. The integration form instead starts a
 * SENDTO mail intent, and the profile flag is awaited on Backend afterwards.
 */
package com.sylanex.ifactory.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.integration.Integration;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

// The account's requests, each opened from the account screen: a customisation (stored on the
// server) and an integration (mailed).
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Backend is emptied before it starts, so rows(...).get(0) later reads this test's
        // request.
        Backend.reset();
        Backend.start();
        // The admin session's account id is replaced by an e-mail address, and the local profile
        // below is stored under the same id.
        TestApp.admin().setValue("account_id", "olivia@plant.example");
        Amrit_UserProfile profile = new Amrit_UserProfile();
        profile.setmId("olivia@plant.example");
        profile.setInspector_name("Olivia Owner");
        new UserDB(TestApp.app()).insert(profile);
    }

    /**
     * Works for any Account button whose click starts an activity; a different target class fails
     * the assertion before anything is built.
     */
    private static <T extends Activity> T open(int button, Class<T> type) {
        Account account = TestApp.start(Account.class);
        account.findViewById(button).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return TestApp.start(type, intent);
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @After
    public void stopBackend() {
        // Runs after every test, including the one that already stopped Backend midway.
        Backend.stop();
    }

    @Test
    public void aCustomisationRequestIsStoredOnTheServer() {
        Customization customization = open(R.id.customization, Customization.class);
        // The first e-mail has no domain ending, which the first send must reject.
        AlertDialog form = customisationForm(customization, "olivia@plant");
        form.findViewById(R.id.btcustomizeSend).performClick();
        // An invalid e-mail only sets the error and leaves the form open.
        assertEquals(customization.getString(R.string.invalidemail), ((TextInputLayout) form.findViewById(R.id.tiletcustomizeEmail)).getError());

        type(form, R.id.etcustomizeEmail, "olivia@plant.example");
        type(form, R.id.etcustomizeRequirment, "A shift report per line");
        form.findViewById(R.id.btcustomizeSend).performClick();
        // The send has not finished when the click returns, so the test waits, running the looper,
        // until the form closes.
        TestApp.waitFor(() -> !form.isShowing());
        assertEquals(customization.getString(R.string.thankugetbacktoyou), ShadowToast.getTextOfLatestToast());
        // The first row of the customisation table holds the name, e-mail and requirement typed
        // into the form.
        JsonObject row = Backend.rows("HVI_Customization").get(0);
        assertEquals("Olivia Owner", row.get("name").getAsString());
        assertEquals("olivia@plant.example", row.get("email").getAsString());
        assertEquals("A shift report per line", row.get("requirement").getAsString());
    }

    @Test
    public void aCustomisationRequestTheServerDoesNotTakeStaysInTheForm() {
        Customization customization = open(R.id.customization, Customization.class);
        // Backend is stopped after the screen opens but before sending, so the request cannot
        // reach it.
        Backend.stop();
        AlertDialog form = customisationForm(customization, "olivia@plant.example");
        form.findViewById(R.id.btcustomizeSend).performClick();
        // Waits for any toast; the error toast is expected, with the form still open and its
        // fields kept.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(customization.getString(R.string.somthing_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals("Olivia Owner", ((EditText) form.findViewById(R.id.etcustomizeName)).getText().toString());
    }

    // Opens the customisation form and fills it in but for the requirement.
    private static AlertDialog customisationForm(Customization customization, String email) {
        // The Customization activity has its own view with the same id as the Account button, and
        // its click opens the form dialog.
        customization.findViewById(R.id.customization).performClick();
        TestApp.idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        type(form, R.id.etcustomizeName, "Olivia Owner");
        type(form, R.id.etcustomizeEmail, email);
        type(form, R.id.etcustomizeContact, "5550123456");
        type(form, R.id.etCountry, "United States");
        // The requirement is left blank so each test decides whether to fill it.
        return form;
    }

    @Test
    public void anIntegrationRequestIsMailedAndMarkedOnTheProfile() {
        Integration integration = open(R.id.integration, Integration.class);
        integration.findViewById(R.id.ll2).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field with id vehiclecount takes the company name, as the mail body shows below.
        type(dialog, R.id.vehiclecount, "Plant Works");
        type(dialog, R.id.email, "ops@plant");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An e-mail without a domain ending gets the email_invalid error on til2, and the dialog
        // stays open.
        assertEquals(integration.getString(R.string.email_invalid), ((TextInputLayout) dialog.findViewById(R.id.til2)).getError());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.email, "ops@plant.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid e-mail closes the dialog and starts the mail intent at once, without waiting.
        assertFalse(dialog.isShowing());
        Intent mail = shadowOf(integration).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the first recipient is checked, and the body is matched line by line with
        // contains().
        assertEquals("contact@integration.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(" - Integrate with machine\n"));
        assertTrue(body.contains("Business Email - ops@plant.example\n"));
        assertTrue(body.contains("Company Name - Plant Works\n"));
        // The profile flag reaches Backend later, so the wait holds until exactly one profile row
        // has integration set to "Yes".
        TestApp.waitFor(() -> Backend.rows("Amrit_UserProfile").size() == 1 && Backend.rows("Amrit_UserProfile").get(0).has("integration")
                && "Yes".equals(Backend.rows("Amrit_UserProfile").get(0).get("integration").getAsString()));
    }
}
