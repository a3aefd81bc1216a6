/*
 * Tests the menu activity that Master's Start button opens. It checks the menu's titles and
 * counts, and how the menu picks up changed settings on resume. It also covers keyword search
 * limited to the modules ticked in Master, resetting the per-question counts, and the feedback
 * mail. Settings are written straight to the default shared preferences while the menu is paused,
 * as if the user came back from PreferenceSelect.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DVMQuizTest extends AppFlow {

    @Test
    public void menuFollowsTheSettingsOnReturn() {
        Master master = launch();
        master.findViewById(R.id.btn_all).performClick();
        ActivityController<DVMQuiz> controller = follow(master, DVMQuiz.class);
        DVMQuiz menu = controller.get();
        assertEquals("Veterinary Biochemistry", text(menu, R.id.tv_title2));
        assertEquals("24 questions, 20 images", text(menu, R.id.tv_title3));
        assertEquals("Test Yourself [20]", text(menu, R.id.btn_random20));
        // With default settings the image test button is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_image_test).getVisibility());

        menu.findViewById(R.id.btn_settings).performClick();
        // The settings button only starts PreferenceSelect; the test does not run it and edits the
        // preferences between pause and resume instead.
        assertEquals(PreferenceSelect.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        settings().putString("no_of_test_questions", "5").putBoolean("image_test_mode", true).commit();
        controller.resume();
        // Resume is where the menu rereads the preferences: the question count becomes 5 and the
        // image test button appears.
        assertEquals("Test Yourself [5]", text(menu, R.id.btn_random20));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_image_test).getVisibility());
    }

    @Test
    public void keywordSearchesTheChosenModules() {
        DVMQuiz menu = menu();
        menu.findViewById(R.id.btn_keyword).performClick();
        // An empty keyword shows the enterkeyword toast and starts no activity.
        assertEquals(menu.getString(R.string.enterkeyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        ((EditText) menu.findViewById(R.id.my_keyword)).setText("rumen");
        menu.findViewById(R.id.btn_keyword).performClick();
        Question question = follow(menu, Question.class).get();
        // Over all modules the first rumen question is 21.
        assertEquals(21, question.qid);

        Master master = launch();
        // Ticking the second module before Start limits the keyword search to that module's
        // clause.
        master.findViewById(R.id.btn_2).performClick();
        master.findViewById(R.id.btn_all).performClick();
        DVMQuiz lipids = follow(master, DVMQuiz.class).get();
        ((EditText) lipids.findViewById(R.id.my_keyword)).setText("rumen");
        lipids.findViewById(R.id.btn_keyword).performClick();
        Question none = follow(lipids, Question.class).get();
        // That module has no rumen question. Question still starts, but it shows a noquestions
        // dialog with the keyword quoted, and OK finishes it.
        assertEquals(menu.getString(R.string.noquestions), shadowOf(dialog()).getTitle());
        assertEquals(menu.getString(R.string.unfortunately) + " 'rumen'", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(none.isFinishing());
    }

    @Test
    public void resetClearsEveryQuestionsCounts() {
        // 24 questions with 2 correct and 5 incorrect each give 24 × 7 = 168, which Cancel must
        // leave untouched.
        sql("UPDATE question SET correctknt = 2, incorrectknt = 5");
        DVMQuiz menu = menu();
        menu.findViewById(R.id.btn_reset).performClick();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(168, number("SELECT SUM(correctknt + incorrectknt) FROM question"));
        menu.findViewById(R.id.btn_reset).performClick();
        // The positive button zeroes both counts on every question and shows the statsreset toast.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(menu.getString(R.string.statsreset), ShadowToast.getTextOfLatestToast());
        assertEquals(0, number("SELECT SUM(correctknt + incorrectknt) FROM question"));
    }

    @Test
    public void reportOpensAnEmailChooserToTheAppsAddress() {
        DVMQuiz menu = menu();
        menu.findViewById(R.id.btn_report).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT, which holds the recipient
        // and subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"quiz.feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Vet Biochemistry Quiz: General Question/Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
