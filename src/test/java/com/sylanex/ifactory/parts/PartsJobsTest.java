/*
 * Drives the parts screens end to end under Robolectric. Both tests start the list, open a blank
 * entry form through the floating button, type into its fields, then save or update, return to the
 * list and check the rendered rows against what PartsDB holds. The helpers share no state. add
 * fills a form but leaves saving to the caller, rows idles the main looper before reading, and
 * rowMenu picks a popup item by its menu order rather than its title. The second test goes through
 * the barcode screen to show that scanning a stored SKU turns the form into that part's editor.
 */
package com.sylanex.ifactory.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.TestApp;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The spare-parts inventory: add, find by scanned SKU, edit and remove parts. Nothing starts the
// list, so it opens as its manifest entry lets a host open it.
@RunWith(RobolectricTestRunner.class)
public class PartsJobsTest {

    @Before
    public void signIn() {
        // Runs before each of the two tests, so each starts from this sign-in rather than from
        // anything the other left behind.
        TestApp.admin();
    }

    /**
     * Sets the whole text in one call, which still fires the field's TextWatchers; the search box
     * in the first test relies on that to filter.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads one TextView of every row by having the adapter build each row view afresh, so it sees
     * all rows and not only those laid out on screen. The looper is idled first so pending list
     * updates land. The order is the adapter's, which is why callers look rows up with indexOf
     * rather than fixed positions.
     */
    private static List<String> rows(PartsList list, int id) {
        TestApp.idle();
        ListView view = list.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(id)).getText().toString());
        }
        return rows;
    }

    /**
     * Clicking a row shows a popup menu, and the item whose order matches is handed to the
     * listener the screen registered. In the first test order 1 opens the editor and order 2 asks
     * to delete. An order with no item fails the test with an AssertionError instead of passing
     * silently.
     */
    private static void rowMenu(PartsList list, int position, int order) {
        ListView view = list.findViewById(R.id.list);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no item " + order);
    }

    /**
     * Fills part number, name and quantity from the arguments plus a fixed cost of 12.50 and a
     * maker, but does not press save, so a caller can first leave a field broken to test a check.
     */
    private PartsEntry add(PartsList list, String number, String name, String quantity) {
        list.findViewById(R.id.fab).performClick();
        PartsEntry form = TestApp.next(list, PartsEntry.class);
        type(form, R.id.et1, number);
        type(form, R.id.et2, name);
        type(form, R.id.et5, quantity);
        type(form, R.id.et6, "12.50");
        type(form, R.id.et9, "Bosch");
        return form;
    }

    @Test
    public void partsAreAddedListedSearchedEditedAndRemoved() {
        PartsList list = TestApp.start(PartsList.class);
        // With no parts stored, the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());

        // The part number is left blank so the first save is refused with an error on its layout,
        // not with a toast.
        PartsEntry form = add(list, "", "Oil filter", "10");
        form.findViewById(R.id.save).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.til1)).getError());
        type(form, R.id.et1, "OF-100");
        // A cost of only "." is refused with a toast rather than a field error.
        type(form, R.id.et6, ".");
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.please_add_cost_per_item), ShadowToast.getTextOfLatestToast());
        // Restores a valid cost; unit index 1 is then chosen so the stored unit can be compared
        // with the second entry of the unit array below.
        type(form, R.id.et6, "12.50");
        ((Spinner) form.findViewById(R.id.sp_unit)).setSelection(1);
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(list, form);

        form = add(list, "AF-200", "Air filter", "4");
        form.findViewById(R.id.save).performClick();
        TestApp.back(list, form);

        // Two parts were saved, OF-100 and AF-200, and the row order is not asserted, so only
        // membership is checked.
        List<String> numbers = rows(list, R.id.tv2);
        assertEquals(2, numbers.size());
        assertTrue(numbers.containsAll(List.of("AF-200", "OF-100")));
        // Relies on getPartsList returning parts in the same order as the list's rows, so the row
        // index of OF-100 finds its stored record.
        Amrit_Parts oil = new PartsDB(list).getPartsList().get(numbers.indexOf("OF-100"));
        assertEquals("acc-1", oil.getAccount_id());
        assertEquals("General", oil.getCategory());
        // The SKU is generated on save, not typed, so only its prefix is checked.
        assertTrue(oil.getSku_id().startsWith("SKU"));
        assertEquals(list.getResources().getStringArray(R.array.unit)[1], oil.getUnit());

        // Filtering runs after the keystroke, hence the wait until exactly one row is left.
        type(list, R.id.search, "oil");
        ListView view = list.findViewById(R.id.list);
        TestApp.waitFor(() -> view.getAdapter().getCount() == 1);
        rowMenu(list, 0, 1);
        form = TestApp.next(list, PartsEntry.class);
        // In the editor the part number is locked, so an update cannot change which part it is.
        assertFalse(form.findViewById(R.id.et1).isEnabled());
        assertEquals("10", ((EditText) form.findViewById(R.id.et5)).getText().toString());
        // An emptied quantity is refused with an error on its layout before the valid value 7 is
        // tried.
        type(form, R.id.et5, "");
        form.findViewById(R.id.update).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.til5)).getError());
        type(form, R.id.et5, "7");
        form.findViewById(R.id.update).performClick();
        assertTrue(form.isFinishing());
        TestApp.back(list, form);
        // Re-reads by mId to prove the update changed the stored quantity from 10 to 7 on the same
        // record.
        assertEquals("7", new PartsDB(list).getPartsByID(oil.getmId()).getQuantity());

        // The position is looked up again because the search may have changed which rows are
        // shown; order 2 deletes only after the confirm dialog's positive button.
        rowMenu(list, rows(list, R.id.tv2).indexOf("OF-100"), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(List.of("AF-200"), rows(list, R.id.tv2));
    }

    @Test
    public void aScannedSkuOfAStoredPartTurnsTheFormIntoItsEditor() {
        PartsList list = TestApp.start(PartsList.class);
        PartsEntry form = add(list, "OF-100", "Oil filter", "10");
        form.findViewById(R.id.save).performClick();
        TestApp.back(list, form);
        // Only one part exists, so index 0 is the one just saved.
        Amrit_Parts oil = new PartsDB(list).getPartsList().get(0);

        list.findViewById(R.id.fab).performClick();
        form = TestApp.next(list, PartsEntry.class);
        TextInputLayout til1 = form.findViewById(R.id.til1);
        // The end icon of the part-number field opens the barcode scanner screen.
        til1.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        BarcodeCaptureActivity scanner = TestApp.next(form, BarcodeCaptureActivity.class);
        // Typing the stored SKU into the scanner's code field and pressing ok stands in for a
        // camera scan.
        type(scanner, R.id.code, oil.getSku_id());
        scanner.findViewById(R.id.ok).performClick();
        TestApp.back(form, scanner);

        // The scan loads the matching part: its number fills et1, and save is swapped for update.
        assertEquals("OF-100", ((EditText) form.findViewById(R.id.et1)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.save).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.update).getVisibility());
        type(form, R.id.et5, "25");
        form.findViewById(R.id.update).performClick();
        assertTrue(form.isFinishing());
        // Still one stored part after the update, so the scan edited OF-100 rather than adding a
        // copy.
        assertEquals(1, new PartsDB(list).getPartsList().size());
        assertEquals("25", new PartsDB(list).getPartsList().get(0).getQuantity());
    }
}
