/*
 * Checks the rating prompt that opening the menu can show. Each case seeds the "apprater"
 * preferences with a launch count and a first-launch time, clears Robolectric's dialog record,
 * opens Master and then the menu through AppFlow, and looks at whichever dialog is showing. Across
 * the cases the prompt needs both enough launches and enough days. "Sure" and "No, thanks" set
 * dontshowagain, while "Remind me later" starts both counts over.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest extends AppFlow {

    /**
     * Milliseconds in one day, computed in long arithmetic; used to move date_firstlaunch back by
     * whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /** Opens the menu after earlier launches; returns the rating dialog, or null. */
    private static Dialog launchAfter(long launches, long daysAgo) {
        // commit() writes synchronously, so the seeded values are in place before menu() builds
        // the activities.
        rater().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
        // Forgets dialogs from earlier calls, so getLatestDialog can only return one created
        // during this launch.
        ShadowDialog.reset();
        menu();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created but is no longer showing counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void tap(Dialog dialog, String label) {
        // Assumes the dialog's content view has one child that holds the buttons; a button is
        // matched by its exact text.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(label)) {
                child.performClick();
                return;
            }
        }
        fail("no button " + label);
    }

    @Test
    public void promptsAfterEnoughLaunchesAndDays() {
        // A first launch stores launch_count 1 and a first-launch time, so each launch adds one to
        // the count.
        assertNull(launchAfter(0, 0));
        assertEquals(1, rater().getLong("launch_count", -1));
        assertTrue(rater().getLong("date_firstlaunch", 0) > 0);
        // Five launches over ten days and six over two days stay silent; six over three days
        // prompts.
        assertNull(launchAfter(5, 10));
        assertNull(launchAfter(6, 2));
        Dialog prompt = launchAfter(6, 3);
        assertNotNull(prompt);
        assertEquals("Rate Vet Biochemistry Quiz", shadowOf(prompt).getTitle());

        tap(prompt, "Sure, rate it");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=rudy.dvmquiz1.biochem", store.getDataString());
        assertTrue(rater().getBoolean("dontshowagain", false));
        // After dontshowagain, a launch leaves launch_count at the seeded 20, so counting stops as
        // well as prompting.
        assertNull(launchAfter(20, 30));
        assertEquals(20, rater().getLong("launch_count", -1));
    }

    @Test
    public void laterStartsTheCountsOverAndNoThanksStopsThem() {
        tap(launchAfter(9, 9), "Remind me later");
        // Later sets launch_count to 0 and date_firstlaunch to about now, without setting
        // dontshowagain.
        assertEquals(0, rater().getLong("launch_count", -1));
        assertTrue(System.currentTimeMillis() - rater().getLong("date_firstlaunch", 0) < DAY);
        assertFalse(rater().getBoolean("dontshowagain", false));

        tap(launchAfter(9, 9), "No, thanks");
        assertTrue(rater().getBoolean("dontshowagain", false));
        assertNull(launchAfter(9, 9));
    }
}
