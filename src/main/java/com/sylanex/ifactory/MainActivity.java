/*
 * Runs once the user is in. On a fresh login or sign-up it first writes the session values into
 * SharedValue; on every creation it then starts the background syncs of the local tables and the
 * notification service, and finally builds three tabs. A ViewPager2 gets its pages from the inner
 * adapter, which creates them by position, while TabLayoutMediator names each tab from the same
 * position. The adapter's count, its switch and the title array must therefore stay in step.
 */
package com.sylanex.ifactory;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.sylanex.ifactory.approval.ApprovalDB;
import com.sylanex.ifactory.approval.ApprovalHistoryDB;
import com.sylanex.ifactory.database.CustomFieldDB;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.LocationDB;
import com.sylanex.ifactory.database.MissedReminderDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.database.PlantDB;
import com.sylanex.ifactory.database.SectionDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.VideoDB;
import com.sylanex.ifactory.database.wo_database.TimeLogDB;
import com.sylanex.ifactory.database.wo_database.WoStatusDB;
import com.sylanex.ifactory.inspection_form.assign_checklist.AssignFormDB;
import com.sylanex.ifactory.labor_code.LaborCodeDB;
import com.sylanex.ifactory.notification.GetNotification;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

/**
 * The hub after login: the module launcher, the day's work and the manager's figures as three tabs.
 */
public class MainActivity extends BaseActivity {

    /**
     * Per-activity handle on the stored key-value settings. It is created in onCreate before
     * startSession runs, because that method reads and writes through it.
     */
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shared = new SharedValue(this);

        // The "login" extra equals "login" or "sign_up" only when the screen is opened straight
        // after authentication. Any other value, or no extra at all, keeps the session values
        // already stored. Comparing from the literal side makes a missing extra simply false
        // instead of throwing.
        String login = getIntent().getStringExtra("login");
        if ("login".equals(login) || "sign_up".equals(login)) {
            startSession(getIntent().getStringExtra("inspector"));
        }
        // Runs on every onCreate, including a recreation after a configuration change such as
        // rotation, so all syncs start again each time the activity is rebuilt.
        startSync();
        // Starting a service that is already running does not create a second instance; Android
        // delivers another start command to the same one.
        startService(new Intent(this, GetNotification.class));

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Indices 0, 1 and 2 map to the titles in the order createFragment builds the
                // pages. A fourth page would index past this array and throw.
                int[] titles = {R.string.main_home, R.string.main_my_work, R.string.main_manager};
                tab.setText(titles[position]);
            }
        }).attach();
    }

    // The account signed in with Firebase is the admin of its own account, whose id is its e-mail.
    private void startSession(String inspector) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in Firebase user the e-mail falls back to the stored account id, and
        // the three keys below get that value instead.
        String email = user != null ? user.getEmail() : shared.getAccountId();
        // The same value is written as user e-mail, user id and account id.
        shared.setValue("userEmail", email);
        shared.setValue("userID", email);
        shared.setValue("account_id", email);
        shared.setValue("admin", "admin");
        // An inspector name passed by the login screen wins over the Firebase display name. When
        // neither exists, the stored inspector is left unchanged.
        if (inspector != null) {
            shared.setValue("inspector", inspector);
        } else if (user != null && user.getDisplayName() != null) {
            shared.setValue("inspector", user.getDisplayName());
        }
        shared.setBoolean("skipLogin", true);
    }

    // Pulls what no screen pulls by itself; each sync runs in the background.
    private void startSync() {
        // One SettingDB instance serves both of its calls; every other table gets a fresh helper
        // bound to this activity as its Context.
        SettingDB settingDB = new SettingDB(this);
        settingDB.settingSync();
        settingDB.getSetting();
        new UserDB(this).userProfileSync();
        new TeamDB(this).teamSync();
        new PlantDB(this).plantSync();
        new SectionDB(this).sectionSync();
        new VehicleDB(this).vehicleSync();
        new ApprovalDB(this).approvalSync();
        new ApprovalHistoryDB(this).approvalHistorySync();
        new NotificationDB(this).notificationSync();
        new CustomFieldDB(this).customFieldSync();
        new PartsDB(this).partsSync();
        new DailyDB(this).dailySync();
        new MissedReminderDB(this).missedReminderSync();
        new LocationDB(this).locationSync();
        new VideoDB(this).videoSync();
        new LaborCodeDB(this).laborCodeSync();
        new AssignFormDB(this).assignFormSync();
        new InspectionDB(this).transactionalSync1();
        new TimeLogDB(this).timeLogSync();
        new WoStatusDB(this).woStatusSync();
    }

    /**
     * Non-static inner class, so it holds a reference to the activity. FragmentStateAdapter may
     * destroy off-screen pages and later create them again through createFragment.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any position other than 0 or 1 yields the manager page. FragmentManager here is the
            // app's class from this package, not the androidx one, which is not imported.
            switch (position) {
                case 0:
                    return new FragmentHome();
                case 1:
                    return new FragmentMyWork();
                default:
                    return new FragmentManager();
            }
        }

        @Override
        public int getItemCount() {
            // Must equal the length of the title array and the number of pages the switch above
            // can build.
            return 3;
        }
    }
}
