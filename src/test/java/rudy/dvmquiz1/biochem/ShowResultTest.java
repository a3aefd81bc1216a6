/*
 * Drives the results screen from the main menu. Rows inserted straight into the result table must
 * appear under a header line, newest first. The delete-all button must ask for confirmation and
 * leave the table untouched when cancelled. When confirmed, it must empty the table, show a toast
 * and close the screen.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowResultTest extends AppFlow {

    /**
     * Reaches the results screen the way a user would, by clicking the menu's result button and
     * following the activity it starts.
     */
    private static showResult open() {
        DVMQuiz menu = menu();
        menu.findViewById(R.id.btn_result).performClick();
        return follow(menu, showResult.class).get();
    }

    @Test
    public void listsResultsNewestFirstAndDeletesThemAll() {
        sql("INSERT INTO result (created_on, correctknt, incorrectknt) VALUES ('2026-03-01 08:05:00', 7, 3)");
        sql("INSERT INTO result (created_on, correctknt, incorrectknt) VALUES ('2026-03-02 09:15:00', 12, 8)");
        showResult results = open();
        ListAdapter list = results.getListAdapter();
        assertEquals(3, list.getCount());
        assertEquals("Date/Time           Correct/Total", list.getItem(0));
        // The newer row comes first and shows correct over correct plus incorrect, 12 over 12+8;
        // the pattern leaves some date and hour digits open.
        assertTrue(((String) list.getItem(1)).matches("2026-03-0\\d \\d\\d:\\d5        12/20 "));
        assertTrue(((String) list.getItem(2)).matches("2026-0\\d-\\d\\d \\d\\d:\\d5         7/10 "));

        click(results, R.id.btn_done);
        assertTrue(results.isFinishing());

        results = open();
        click(results, R.id.btn_del_all);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, number("SELECT COUNT(*) FROM result"));
        click(results, R.id.btn_del_all);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, number("SELECT COUNT(*) FROM result"));
        assertEquals(results.getString(R.string.historydeleted), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isFinishing());
        // With no rows left, the list is empty, header line included.
        assertEquals(0, open().getListAdapter().getCount());
    }
}
