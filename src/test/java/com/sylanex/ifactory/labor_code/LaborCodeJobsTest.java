/*
 * Drives the labor-code list screen under Robolectric as an admin, and then as an employee. Codes
 * are added and edited through a dialog with code, rate and description fields, and the dialog
 * stays open while validation fails. Rows are read by binding a fresh view holder for every
 * adapter position. Row actions are picked from the row's popup menu by each item's order value.
 * Stored codes are checked through LaborCodeDB alongside the screen.
 */
package com.sylanex.ifactory.labor_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

// Labor codes with their rates: add, edit, search and delete. Nothing opens the list, so it opens
// as its manifest entry lets a host open it.
@RunWith(RobolectricTestRunner.class)
public class LaborCodeJobsTest {

    @Before
    public void signIn() {
        // Admin rights matter here; the last part of the first test switches the role to employee
        // to show that delete is hidden.
        TestApp.admin();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the add or edit dialog and presses its positive button; whether the dialog stays open
     * depends on validation.
     */
    private static void fill(String code, String rate, String description) {
        ((EditText) dialog().findViewById(R.id.et1)).setText(code);
        ((EditText) dialog().findViewById(R.id.et2)).setText(rate);
        ((EditText) dialog().findViewById(R.id.et3)).setText(description);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /**
     * Binds every adapter position into a new holder, so rows not attached to the screen still
     * count. The text has " : " removed, so a label such as "WELD : " compares as "WELD".
     */
    private static List<String> rows(LaborCodeActivity list, int id) {
        TestApp.idle();
        RecyclerView view = list.findViewById(R.id.reportListView);
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString().replace(" : ", ""));
        }
        return texts;
    }

    /**
     * Finds the row by its code, taps it to open its popup, and runs the menu item with the given
     * order; it fails if no item has that order or if the item is hidden.
     */
    private static void rowMenu(LaborCodeActivity list, String code, int order) {
        RecyclerView view = list.findViewById(R.id.reportListView);
        int position = rows(list, R.id.tv1).indexOf(code);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getOrder() == order) {
                assertTrue(item.isVisible());
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no item " + order);
    }

    /**
     * Looks the code up in the stored list and returns its rate, or null when no row has that
     * code.
     */
    private static String rate(String code) {
        for (HVI_Labor labor : new LaborCodeDB(TestApp.app()).getLaborCodeList()) {
            if (labor.getLabor_code().equals(code)) {
                return labor.getLabor_rate();
            }
        }
        return null;
    }

    @Test
    public void laborCodesAreAddedEditedSearchedAndDeleted() {
        LaborCodeActivity list = TestApp.start(LaborCodeActivity.class);
        list.findViewById(R.id.fab).performClick();
        TestApp.idle();
        // An empty rate puts an error on the rate field and keeps the dialog showing.
        fill("WELD", "", "Welding");
        assertNotNull(((TextInputLayout) dialog().findViewById(R.id.til2)).getError());
        assertTrue(dialog().isShowing());
        fill("WELD", "45", "Welding");
        assertFalse(dialog().isShowing());
        list.findViewById(R.id.fab).performClick();
        TestApp.idle();
        fill("ELEC", "60", "Electrical work");
        assertEquals(List.of("WELD", "ELEC"), rows(list, R.id.tv1));
        // The new row is stored with the signed-in account, acc-1, in master_email.
        assertEquals("acc-1", new LaborCodeDB(list).getLaborCodeList().get(0).getMaster_email());

        // Order 1 is edit: the code field is disabled, so only the rate and description can
        // change, and the row is updated in place, leaving the count at 2.
        rowMenu(list, "ELEC", 1);
        assertFalse(dialog().findViewById(R.id.et1).isEnabled());
        fill("ELEC", "65", "Electrical work");
        assertEquals("65", rate("ELEC"));
        assertEquals(2, new LaborCodeDB(list).getLaborCodeList().size());

        // A fresh screen lists the stored codes in the same order.
        list = TestApp.start(LaborCodeActivity.class);
        assertEquals(List.of("WELD", "ELEC"), rows(list, R.id.tv1));
        ((EditText) list.findViewById(R.id.search)).setText("elec");
        RecyclerView view = list.findViewById(R.id.reportListView);
        // Filtering completes asynchronously, hence the waits; "elec" matching ELEC shows that
        // case is ignored.
        TestApp.waitFor(() -> view.getAdapter().getItemCount() == 1);
        ((EditText) list.findViewById(R.id.search)).setText("");
        TestApp.waitFor(() -> view.getAdapter().getItemCount() == 2);

        // Order 5 is delete, which asks for confirmation first.
        rowMenu(list, "WELD", 5);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("ELEC"), rows(list, R.id.tv1));
        assertEquals(1, new LaborCodeDB(list).getLaborCodeList().size());

        // As an employee the delete entry is still in the menu but hidden.
        TestApp.admin().setValue("admin", "employee");
        list = TestApp.start(LaborCodeActivity.class);
        ((RecyclerView) list.findViewById(R.id.reportListView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item5).isVisible());
    }

    @Test
    public void aCodeDeletedWhileSearchingStaysGoneWhenTheSearchIsCleared() {
        LaborCodeActivity list = TestApp.start(LaborCodeActivity.class);
        for (String code : new String[]{"WELD", "ELEC"}) {
            list.findViewById(R.id.fab).performClick();
            TestApp.idle();
            fill(code, "50", "");
        }
        RecyclerView view = list.findViewById(R.id.reportListView);
        ((EditText) list.findViewById(R.id.search)).setText("weld");
        TestApp.waitFor(() -> view.getAdapter().getItemCount() == 1);
        rowMenu(list, "WELD", 5);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        ((EditText) list.findViewById(R.id.search)).setText("");
        TestApp.waitFor(() -> view.getAdapter().getItemCount() > 0);
        assertEquals(List.of("ELEC"), rows(list, R.id.tv1));
    }
}
