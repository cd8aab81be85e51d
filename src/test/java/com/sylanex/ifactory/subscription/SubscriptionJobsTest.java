/*
 * Tests the subscription screens against a local Backend that is reset and started before each
 * test and stopped after it. setUp also signs in as admin, stores an account id, an email and a
 * USD currency in SharedValue, and saves a user profile that the feedback test later finds on the
 * backend. Screens are entered either directly with TestApp.start or by taking the intent the
 * previous screen started and starting that, so each hop is checked for its target class. What the
 * app sent is read from the backend's stored rows and mails and from a clicks log under
 * target/backend. Since these arrive asynchronously, the checks poll with TestApp.waitFor.
 */
package com.sylanex.ifactory.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.account.Account;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
import com.sylanex.ifactory.util.SharedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

// The plan screens: the licence check that keeps the account in its trial, choosing and pricing a
// plan, paying (refused here), the feedback asked on leaving, the subscribe prompt and contacting
// sales.
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {

    /**
     * The SharedValue returned by TestApp.admin, kept so tests can read and clear values the app
     * writes, such as status.
     */
    private SharedValue shared;

    @Before
    public void setUp() {
        // Reset before start, so each test begins with no stored rows, mails or logged clicks from
        // the others.
        Backend.reset();
        Backend.start();
        shared = TestApp.admin();
        shared.setValue("account_id", "olivia@plant.example");
        shared.setValue("userEmail", "olivia@plant.example");
        shared.setValue("currency_code", "USD");
        Amrit_UserProfile profile = new Amrit_UserProfile();
        profile.setmId("olivia@plant.example");
        profile.setInspector_name("Olivia Owner");
        new UserDB(TestApp.app()).insert(profile);
    }

    /**
     * Takes the next intent the screen queued and starts that activity with it. A missing intent
     * throws on getComponent, and an intent for another class fails the assertion.
     */
    private static <T extends Activity> T startFrom(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return TestApp.start(type, intent);
    }

    /**
     * Idles after the click so work the click posts to the main looper has run before the test
     * looks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestApp.idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void positive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    // The click events the app reported to the backend: "button" of each.
    private static List<String> clicks() throws Exception {
        List<String> buttons = new ArrayList<>();
        File log = new File("target/backend/log/clicks.json");
        // No log file yet gives an empty list, so waitForClick simply keeps polling.
        if (log.exists()) {
            JsonArray entries = JsonParser.parseString(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement entry : entries) {
                // The whole entry is kept as JSON text, so callers match a button by substring
                // rather than by field.
                buttons.add(entry.toString());
            }
        }
        return buttons;
    }

    /**
     * Polls until some logged entry contains the text. Any read or parse error counts as not found
     * yet rather than failing.
     */
    private static void waitForClick(String text) {
        TestApp.waitFor(() -> {
            try {
                return clicks().toString().contains(text);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Opens the plan screen from Account, then waits until a status value is stored; the first
     * test expects it to be New.
     */
    private CurrentPlan currentPlan() {
        Account account = TestApp.start(Account.class);
        click(account, R.id.current_plan);
        CurrentPlan plan = startFrom(account, CurrentPlan.class);
        TestApp.waitFor(() -> shared.getValue("status", null) != null);
        return plan;
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theCurrentPlanIsRefusedByTheLicenceCheckSoTheAccountStaysInTrial() {
        CurrentPlan plan = currentPlan();
        // With the status left at New, the cancel and update-plan controls stay hidden, and the
        // pro button leads to FlexiPlan.
        assertEquals("New", shared.getValue("status", null));
        assertFalse(plan.findViewById(R.id.btn_cancel).isShown());
        assertFalse(plan.findViewById(R.id.btn_update_plan).isShown());
        click(plan, R.id.btn_pro);
        assertEquals(FlexiPlan.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        // Back from the plan screen starts Account and finishes this screen.
        plan.onBackPressed();
        Intent back = shadowOf(plan).getNextStartedActivity();
        assertEquals(Account.class.getName(), back.getComponent().getClassName());
        assertTrue(plan.isFinishing());
    }

    @Test
    public void aChosenPlanIsPricedForTheUnitsAndOffersThePayments() throws Exception {
        SubscriptionTypeActivity type = TestApp.start(SubscriptionTypeActivity.class);
        // Checking with no plan type chosen is refused with a dialog.
        click(type, R.id.btn_check_plan);
        assertEquals("Select plan type", message());
        RadioGroup radio = type.findViewById(R.id.radio);
        ((RadioButton) radio.findViewWithTag("2")).setChecked(true);
        // Radio buttons are found by tag. With tag 2 checked, FlexiPlan opens with type 2 and
        // shows only section2.
        click(type, R.id.btn_check_plan);
        FlexiPlan flexi = startFrom(type, FlexiPlan.class);
        assertEquals("2", flexi.getIntent().getStringExtra("type"));
        assertFalse(flexi.findViewById(R.id.section1).isShown());
        assertTrue(flexi.findViewById(R.id.section2).isShown());
        // Opening this plan type logs a click event naming the enterprise plan.
        waitForClick(type.getString(R.string.enterprise_plan));

        MaterialButtonToggleGroup toggle = flexi.findViewById(R.id.toggle_group);
        // Toggle tag 2 selects annual billing, as the plan name ending in Annually shows.
        toggle.check(toggle.findViewWithTag("2").getId());
        click(flexi, R.id.btn_pay2);
        AlertDialog units = dialog();
        // The units dialog confirmed with no count is refused as below the minimum. The message is
        // dismissed, and the same units dialog is confirmed again with 3.
        positive(units);
        assertEquals(flexi.getString(R.string.minium_subscription), message());
        dialog().dismiss();
        ((EditText) units.findViewById(R.id.count)).setText("3");
        positive(units);

        PaymenyMethod payment = startFrom(flexi, PaymenyMethod.class);
        // The chosen plan is left in static fields of CurrentPlan for the payment screen to read.
        // Three units annually come to $18000.00, that is $6000.00 a unit a year.
        assertEquals(flexi.getString(R.string.maintenance) + " Annually", CurrentPlan.plan_name);
        assertEquals("HVI_USD_Plan_Annually2", CurrentPlan.planID);
        assertEquals("$18000.00", CurrentPlan.paid_amount);
        assertEquals("3", ((TextView) payment.findViewById(R.id.tv2)).getText().toString());
        assertEquals("$18000.00 per year", ((TextView) payment.findViewById(R.id.tv4)).getText().toString());
        // The second payment option is hidden for an annual plan.
        assertFalse(payment.findViewById(R.id.pay2).isShown());
    }

    @Test
    public void paymentsAreRefusedAndThePlanStaysInTrial() throws Exception {
        CurrentPlan plan = currentPlan();
        click(plan, R.id.btn_pro);
        FlexiPlan flexi = startFrom(plan, FlexiPlan.class);
        MaterialButtonToggleGroup toggle = flexi.findViewById(R.id.toggle_group);
        // Toggle tag 1 selects monthly billing.
        toggle.check(toggle.findViewWithTag("1").getId());
        click(flexi, R.id.btn_pay1);
        ((EditText) dialog().findViewById(R.id.count)).setText("2");
        positive(dialog());
        PaymenyMethod payment = startFrom(flexi, PaymenyMethod.class);
        // Two units monthly price at $400.00, that is $200.00 each.
        assertEquals("$400.00", CurrentPlan.paid_amount);

        // The second payment option opens an external page whose URL carries the email, plan,
        // count and amount, and the tap is logged as a click.
        click(payment, R.id.pay2);
        Intent paypal = shadowOf(payment).getNextStartedActivity();
        assertEquals("https://backend.example/paypal.html?email=olivia@plant.example&plan=" + flexi.getString(R.string.business_plan)
                + "&count=2&amount=$400.00", paypal.getData().toString());
        waitForClick("Clicked paypal button");

        click(payment, R.id.pay1);
        CardPayActivity card = startFrom(payment, CardPayActivity.class);
        ((EditText) card.findViewById(R.id.card_number)).setText("4242");
        click(card, R.id.btn_pay);
        // A four-digit card number is refused on the field itself, before any payment is tried.
        assertEquals(card.getString(R.string.lg_invalid_value), ((EditText) card.findViewById(R.id.card_number)).getError().toString());
        ((EditText) card.findViewById(R.id.card_number)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.exp_month)).setText("12");
        ((EditText) card.findViewById(R.id.exp_year)).setText("30");
        ((EditText) card.findViewById(R.id.cvc)).setText("123");
        click(card, R.id.btn_pay);
        // The payment is refused by the backend, and the refusal arrives in a dialog only after
        // the call returns, hence the wait.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(card.getString(R.string.lg_payment_failed), message());

        // Clearing status makes currentPlan wait for a fresh licence result, which must not report
        // Active after the refused payment.
        shared.setValue("status", null);
        currentPlan();
        assertNotEquals("Active", shared.getValue("status", null));
    }

    @Test
    public void aPlanOpenedAgainAfterAnAnnualChoiceIsPricedMonthlyAsItShows() {
        FlexiPlan annual = TestApp.start(FlexiPlan.class);
        MaterialButtonToggleGroup toggle = annual.findViewById(R.id.toggle_group);
        toggle.check(toggle.findViewWithTag("2").getId());
        // An annual choice on an earlier FlexiPlan must not carry over: the new screen prices 2
        // units at $400.00 per month, as it shows.
        annual.finish();

        FlexiPlan flexi = TestApp.start(FlexiPlan.class);
        click(flexi, R.id.btn_pay1);
        ((EditText) dialog().findViewById(R.id.count)).setText("2");
        positive(dialog());
        PaymenyMethod payment = startFrom(flexi, PaymenyMethod.class);
        assertEquals("$400.00", CurrentPlan.paid_amount);
        assertEquals("$400.00" + payment.getString(R.string.permonth), ((TextView) payment.findViewById(R.id.tv4)).getText().toString());
    }

    @Test
    public void aUnitCountBeyondRangeIsRefusedAsBelowTheMinimum() {
        FlexiPlan flexi = TestApp.start(FlexiPlan.class);
        click(flexi, R.id.btn_pay1);
        AlertDialog units = dialog();
        ((EditText) units.findViewById(R.id.count)).setText("99999999999");
        // The 11-digit count is beyond int range. It is refused with the same minimum-subscription
        // message, and no payment screen is started.
        positive(units);
        assertEquals(flexi.getString(R.string.minium_subscription), message());
        assertEquals(null, shadowOf(flexi).getNextStartedActivity());
    }

    @Test
    public void leavingThePlansAsksForFeedbackWhichIsReportedAndKeptAsTheLead() throws Exception {
        FlexiPlan flexi = TestApp.start(FlexiPlan.class);
        // Back on the plans screen shows a feedback dialog instead of leaving.
        flexi.onBackPressed();
        TestApp.idle();
        AlertDialog feedback = dialog();
        // Confirming with no option chosen asks for feedback, and the screen stays open.
        positive(feedback);
        assertEquals("Please give any feedback", message());
        dialog().dismiss();

        ((RadioButton) feedback.findViewById(R.id.feedback4)).setChecked(true);
        // Option 4 reveals a contact field, which must then be filled before the dialog is
        // accepted.
        assertTrue(feedback.findViewById(R.id.til1).isShown());
        positive(feedback);
        assertEquals("Please provide contact number", message());
        dialog().dismiss();
        assertFalse(flexi.isFinishing());

        ((EditText) feedback.findViewById(R.id.contact)).setText("5550123456");
        // With a contact number the screen finishes. The option's label is stored as the profile's
        // lead on the backend and logged together with the number.
        positive(feedback);
        assertTrue(flexi.isFinishing());
        String label = flexi.getString(R.string.l1_feedback_4);
        TestApp.waitFor(() -> Backend.rows("Amrit_UserProfile").size() == 1 && Backend.rows("Amrit_UserProfile").get(0).has("lead")
                && label.equals(Backend.rows("Amrit_UserProfile").get(0).get("lead").getAsString()));
        waitForClick(label + " - 5550123456");
    }

    @Test
    public void theSubscribePromptLeadsToThePlansOrCloses() {
        SubscriptionAlertActivity prompt = TestApp.start(SubscriptionAlertActivity.class);
        // Back is ignored on the prompt: only subscribe, which opens the plans, or later, which
        // opens nothing, closes it.
        prompt.onBackPressed();
        assertFalse(prompt.isFinishing());
        click(prompt, R.id.btnSubscribe);
        assertTrue(prompt.isFinishing());
        assertEquals(FlexiPlan.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());

        SubscriptionAlertActivity later = TestApp.start(SubscriptionAlertActivity.class);
        click(later, R.id.btn_later);
        assertTrue(later.isFinishing());
        assertEquals(null, shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void aSalesRequestIsStoredAndMailed() {
        SalesActivity sales = TestApp.start(SalesActivity.class);
        ((EditText) sales.findViewById(R.id.etEmail)).setText("buyer@client.example");
        ((EditText) sales.findViewById(R.id.etCompany)).setText("Client Works");
        ((EditText) sales.findViewById(R.id.etcontact)).setText("5550123456");
        // Without a name the send is refused with a required error on the name layout, and nothing
        // is stored.
        click(sales, R.id.btsend);
        assertEquals(sales.getString(R.string.required), ((com.google.android.material.textfield.TextInputLayout) sales.findViewById(R.id.ilname)).getError());
        assertTrue(Backend.rows("JrsDemoSetup").isEmpty());

        ((EditText) sales.findViewById(R.id.etname)).setText("Bea Buyer");
        // With a name the request is stored once and one mail goes to the typed email. The stored
        // row takes the signed-in user's email rather than the typed one, and stores the contact
        // with +1 in front.
        click(sales, R.id.btsend);
        TestApp.waitFor(() -> Backend.rows("JrsDemoSetup").size() == 1 && Backend.mails().size() == 1);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sales.getString(R.string.getBackToYou), message());
        assertEquals("Bea Buyer", Backend.rows("JrsDemoSetup").get(0).get("user_name").getAsString());
        assertEquals("olivia@plant.example", Backend.rows("JrsDemoSetup").get(0).get("user_email").getAsString());
        assertEquals("+1 5550123456", Backend.rows("JrsDemoSetup").get(0).get("user_contact").getAsString());
        assertEquals("buyer@client.example", Backend.mails().get(0).get("to").getAsString());
        assertEquals("Client Works", Backend.mails().get(0).getAsJsonObject("params").get("company").getAsString());
        // A successful send clears the form.
        assertEquals("", ((EditText) sales.findViewById(R.id.etname)).getText().toString());
    }

    @Test
    public void aSalesRequestThatIsNotStoredKeepsTheFormAndSaysSo() {
        // With the backend stopped the store fails. The app then shows a toast rather than the
        // success dialog and keeps what was typed.
        Backend.stop();
        SalesActivity sales = TestApp.start(SalesActivity.class);
        ((EditText) sales.findViewById(R.id.etname)).setText("Bea Buyer");
        ((EditText) sales.findViewById(R.id.etEmail)).setText("buyer@client.example");
        ((EditText) sales.findViewById(R.id.etCompany)).setText("Client Works");
        ((EditText) sales.findViewById(R.id.etcontact)).setText("5550123456");
        click(sales, R.id.btsend);
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Bea Buyer", ((EditText) sales.findViewById(R.id.etname)).getText().toString());
    }
}
