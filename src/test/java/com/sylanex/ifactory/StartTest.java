/*
 * Runs Splash from the manifest's launcher intent and checks where it leads: the language buttons
 * and stored choice, the welcome screen on continue, and the hub when saved preferences already
 * hold a session. The hub test builds MainActivity from the very intent Splash started, so it gets
 * the extras Splash set.
 */
package com.sylanex.ifactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sylanex.ifactory.login.Splash;
import com.sylanex.ifactory.login.WelcomeActivity;
import com.sylanex.ifactory.util.SharedValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

// The program's start: the launcher Splash, then the welcome screen or, for a saved session, the hub.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The JVM default locale when the test instance is built, restored after every test so a
     * locale change made in one test doesn't reach the next.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private Splash startSplash() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher is not Splash.
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, launch).setup().get();
    }

    private int[] languageButtons() {
        return new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10};
    }

    @Test
    public void splashStoresAndMarksTheChosenLanguage() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        for (int id : languageButtons()) {
            assertEquals(View.VISIBLE, controller.get().findViewById(id).getVisibility());
        }
        // Index 2 of getCompoundDrawables() is the right-hand drawable, the mark of the chosen
        // language; with nothing stored, btn1 carries it.
        assertNotNull(((Button) controller.get().findViewById(R.id.btn1)).getCompoundDrawables()[2]);

        controller.get().findViewById(R.id.btn3).performClick();
        // The click alone stores "de"; "en" is only the fallback when nothing is stored.
        assertEquals("de", new SharedValue(controller.get()).getValue("language", "en"));
        // Recreating rebuilds the activity, so the stored choice decides the marks and the
        // resources' locale.
        controller.recreate();
        Splash again = controller.get();
        assertNotNull(((Button) again.findViewById(R.id.btn3)).getCompoundDrawables()[2]);
        assertNull(((Button) again.findViewById(R.id.btn1)).getCompoundDrawables()[2]);
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void continueOpensTheWelcomeScreen() {
        Splash splash = startSplash();
        splash.findViewById(R.id.btn_continue).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSessionOpensTheHubWithTheModules() {
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setBoolean("skipLogin", true);
        shared.setValue("admin", "admin");
        Splash splash = startSplash();
        Intent hub = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("App_start", hub.getStringExtra("login"));
        // Splash finishes after starting the hub.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, hub).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] modules = {R.id.btn_master1, R.id.btn_wo1, R.id.btn_wo3, R.id.btn_inspection1, R.id.btn_fuel, R.id.btn_lube4};
        for (int id : modules) {
            // isShown() needs the view and all its ancestors visible.
            assertTrue(main.findViewById(id).isShown());
        }
    }
}
