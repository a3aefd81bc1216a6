/*
 * Plays quizzes through the Question activity, each started from the menu by one of its mode
 * buttons. Answers go through AppFlow.answer, which waits out the delay before answers appear and
 * then the timer that swaps the tick or cross for the reference. btn_cancel then acts as Next.
 * Checks cover the score line, stored per-question counts and lasttried, question order per mode,
 * stop prompts and saved test results, image testing, and error reports. Several tests set
 * total_correct and total_incorrect directly to reach score limits without answering many
 * questions.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends AppFlow {

    /**
     * Opens the menu on all modules, taps the given mode button and starts the Question activity
     * that it asked for.
     */
    private static ActivityController<Question> start(int mode) {
        DVMQuiz menu = menu();
        menu.findViewById(mode).performClick();
        return follow(menu, Question.class);
    }

    @Test
    public void sequentialQuizAsksShowsTheReferenceAndStoresOnNext() {
        ActivityController<Question> controller = start(R.id.btn_basic);
        Question q = controller.get();
        assertEquals("1. Which enzyme traps glucose inside the liver cell by phosphorylating it?", text(q, R.id.tv_question));
        assertEquals(View.VISIBLE, q.findViewById(R.id.iv_question).getVisibility());
        // Four seconds in, the first answer button is still hidden; answer() idles ten seconds
        // before it taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, q.findViewById(R.id.btn_answer1).getVisibility());
        // While a question is showing, btn_settings opens the settings; after an answer, the same
        // button shows the memory tip.
        click(q, R.id.btn_settings);
        assertEquals(PreferenceSelect.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        settings().putString("font_size", "24").commit();
        controller.pause().resume();
        // Font size is reread on resume: 24 sp is turned into pixels with the display metrics
        // before comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, q.getResources().getDisplayMetrics()),
                q.tv_question.getTextSize(), 0.01);
        answer(q, true);
        assertEquals("Score: 1/1.\n\nCorrect!\n\nGlucokinase (hexokinase IV) turns glucose into glucose-6-phosphate,"
                + " which cannot leave the hepatocyte.", text(q, R.id.tv_reftext).trim());
        // Once the reference is showing, the tick is hidden and btn_cancel reads Next.
        assertEquals(View.GONE, q.findViewById(R.id.iv_correct).getVisibility());
        assertEquals("Next", text(q, R.id.btn_cancel));

        // After a right answer, btn_settings shows the tip drawable and opens the question's
        // memory tip.
        ImageButton tip = q.findViewById(R.id.btn_settings);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(R.drawable.tip, shadowOf(tip.getDrawable()).getCreatedFromResId());
        click(q, R.id.btn_settings);
        assertEquals("Memory Tip", shadowOf(dialog()).getTitle());
        assertEquals("Kinases add a phosphate; phosphatases take it away.", message(dialog()).toString());

        click(q, R.id.btn_cancel);
        // Next stores the answer: qid 1 gets correctknt 1, and it becomes the only question with
        // lasttried set.
        assertEquals(1, number("SELECT correctknt FROM question WHERE qid = 1"));
        assertEquals(1, number("SELECT COUNT(*) FROM question WHERE lasttried IS NOT NULL"));
        assertEquals("2. What is the net ATP yield of anaerobic glycolysis for one molecule of glucose?", text(q, R.id.tv_question));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Question 2 has three answers, so the third button shows and the fourth stays hidden.
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_answer3).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.btn_answer4).getVisibility());
        answer(q, false);
        // A miss gives 1/2 and names the right answer in brackets. It also hides the tip and shows
        // the report button.
        assertTrue(text(q, R.id.tv_reftext).startsWith("Score: 1/2.\n\nIncorrect. [the correct answer is 2 ATP]"));
        assertEquals(View.VISIBLE, q.findViewById(R.id.iv_reftext).getVisibility());
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_report).getVisibility());
    }

    @Test
    public void aSecondTapBeforeTheResultCountsNothing() {
        Question q = start(R.id.btn_basic).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int[] flags = {q.isCorrect1, q.isCorrect2, q.isCorrect3, q.isCorrect4};
        int[] ids = {R.id.btn_answer1, R.id.btn_answer2, R.id.btn_answer3, R.id.btn_answer4};
        int right = 0;
        // Finds the right answer's index. The loop relies on exactly one flag being 1, as the data
        // check in DBAdapterTest requires.
        while (flags[right] != 1) {
            right++;
        }
        // Picks a wrong answer: the second if the right one is first, otherwise the first; the
        // right one is tapped straight after it.
        q.findViewById(ids[right == 0 ? 1 : 0]).performClick();
        q.findViewById(ids[right]).performClick();
        waitForReference(q);
        // Only the first tap is scored, so there is one answer in all and it counts as a miss.
        assertEquals(1, q.total_correct + q.total_incorrect);
        assertTrue(text(q, R.id.tv_reftext).startsWith("Score: 0/1.\n\nIncorrect."));
    }

    @Test
    public void modesOrderByLastTriedAndNetMisses() {
        // Question 1 has been tried and question 9 has net misses 4-2 = 2, while question 5 has 3.
        sql("UPDATE question SET lasttried = '2026-01-01 10:00:00' WHERE qid = 1");
        sql("UPDATE question SET incorrectknt = 3 WHERE qid = 5");
        sql("UPDATE question SET incorrectknt = 4, correctknt = 2 WHERE qid = 9");
        // Basic mode starts with an untried question, so qid 2 comes before the already tried qid
        // 1.
        assertEquals(2, start(R.id.btn_basic).get().qid);
        // Difficult mode starts with the most net misses: qid 5 (3) beats qid 9 (2).
        assertEquals(5, start(R.id.btn_difficult).get().qid);
        Question random = start(R.id.btn_random).get();
        // Random mode still numbers its first question 1.
        assertTrue(text(random, R.id.tv_question).startsWith("1. "));
    }

    @Test
    public void lastQuestionEndsWithTheTotal() {
        DVMQuiz menu = menu();
        ((android.widget.EditText) menu.findViewById(R.id.my_keyword)).setText("rumen");
        menu.findViewById(R.id.btn_keyword).performClick();
        Question q = follow(menu, Question.class).get();
        answer(q, true);
        click(q, R.id.btn_cancel);
        // The rumen search has one question, so Next after it ends the quiz with the total. OK
        // finishes it and stores no result.
        assertEquals("1 Questions Done", shadowOf(dialog()).getTitle());
        assertEquals("Well done! You got 1 out of 1", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(q.isFinishing());
        assertEquals(0, number("SELECT COUNT(*) FROM result"));
    }

    @Test
    public void recreationKeepsTheQuestionScoreAndAnswer() {
        ActivityController<Question> controller = start(R.id.btn_basic);
        answer(controller.get(), false);
        // Recreation must keep the question, the score and the shown reference. Next afterwards
        // still records the miss on qid 1 and moves on to question 2.
        controller.recreate();
        Question q = controller.get();
        assertEquals(1, q.qid);
        assertTrue(text(q, R.id.tv_reftext).startsWith("Score: 0/1.\n\nIncorrect. [the correct answer is Glucokinase]"));
        assertEquals("Next", text(q, R.id.btn_cancel));
        click(q, R.id.btn_cancel);
        assertEquals(1, number("SELECT incorrectknt FROM question WHERE qid = 1"));
        assertTrue(text(q, R.id.tv_question).startsWith("2. What is the net ATP"));
    }

    @Test
    public void testYourselfStoresTheResultAndGivesAMotto() {
        // A test of three questions: three right answers end with the perfect-score message and a
        // stored 3/0 result.
        settings().putString("no_of_test_questions", "3").commit();
        Question q = start(R.id.btn_random20).get();
        for (int i = 0; i < 3; i++) {
            answer(q, true);
            click(q, R.id.btn_cancel);
        }
        assertEquals("3 Questions Done", shadowOf(dialog()).getTitle());
        assertEquals("Awesome, a perfect score! You scored 3 out of 3", message(dialog()));
        assertEquals(1, number("SELECT COUNT(*) FROM result WHERE correctknt = 3 AND incorrectknt = 0"));
    }

    @Test
    public void threeOfFourIsNotBadAndNotDarnGood() {
        settings().putString("no_of_test_questions", "4").commit();
        Question q = start(R.id.btn_random20).get();
        for (int i = 0; i < 4; i++) {
            // The first answer is wrong and the other three are right: 3 of 4 gives the "Not bad"
            // motto.
            answer(q, i > 0);
            click(q, R.id.btn_cancel);
        }
        assertEquals("Not bad. You scored 3 out of 4", message(dialog()));
    }

    @Test
    public void stoppingUnderTenAnswersStoresNothing() {
        Question q = start(R.id.btn_basic).get();
        answer(q, true);
        click(q, R.id.btn_cancel);
        // Back after one answer asks before stopping. The message says fewer than ten answers are
        // not stored, and no result row appears.
        q.onBackPressed();
        assertEquals("Stop the quiz?", shadowOf(dialog()).getTitle());
        assertEquals("Score: 1/1\n\n[Results are not stored for fewer answers than 10.]\n\n"
                + "Your overall score: 1/1  (100%)\n\nDo you want to stop now?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(q.isFinishing());
        assertEquals(0, number("SELECT COUNT(*) FROM result"));
    }

    @Test
    public void tenAnswersAreStoredAndFiveShowThePercent() {
        // Seeds an earlier 5/5 result, so this session's 5/10 makes the overall score 10/20.
        sql("INSERT INTO result (correctknt, incorrectknt) VALUES (5, 5)");
        ActivityController<Question> controller = start(R.id.btn_basic);
        Question q = controller.get();
        // Starting from 4 correct, one right answer makes 5/5, where the score line first shows a
        // percent.
        q.total_correct = 4;
        answer(q, true);
        assertTrue(text(q, R.id.tv_reftext).startsWith("Score: 5/5 (100%)."));
        click(q, R.id.btn_cancel);
        // Sets 5 misses for 5/10. Tapping btn_cancel again before this question is answered brings
        // up the stop prompt.
        q.total_incorrect = 5;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(q, R.id.btn_cancel);
        assertEquals("Score: 5/10 (50%)\n\nYour overall score: 10/20  (50%)\n\nDo you want to stop now?", message(dialog()));
        android.app.AlertDialog prompt = dialog();
        // Cancel on the stop prompt keeps the quiz running.
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(q.isFinishing());

        settings().putBoolean("stop_prompt", false).commit();
        controller.pause().resume();
        click(q, R.id.btn_cancel);
        // With stop_prompt off (reread on resume), the same tap finishes at once, and assertSame
        // shows that no new dialog was created.
        assertSame(prompt, dialog());
        assertTrue(q.isFinishing());
        assertEquals(0, number("SELECT COUNT(*) FROM result WHERE correctknt = 5 AND incorrectknt = 5 AND rid > 1"));

        Question saved = start(R.id.btn_random).get();
        saved.total_correct = 7;
        saved.total_incorrect = 3;
        // A random quiz with 7/3, stopped through back and OK, is stored as a 7/3 result row.
        saved.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, number("SELECT COUNT(*) FROM result WHERE correctknt = 7 AND incorrectknt = 3"));
    }

    @Test
    public void imageTestStepsThroughEveryImage() {
        settings().putBoolean("image_test_mode", true).commit();
        Question q = start(R.id.btn_image_test).get();
        // Image testing follows its own order, starting at qid 22 and showing the question id and
        // image name with the image loaded.
        assertEquals("1. \nQuestion Id: 22\nImage: acute_phase_proteins", text(q, R.id.tv_question).trim());
        assertNotNull(((android.widget.ImageView) q.findViewById(R.id.iv_question)).getDrawable());
        for (int i = 2; i <= 20; i++) {
            click(q, R.id.btn_cancel);
        }
        assertTrue(text(q, R.id.tv_question).startsWith("20. \nQuestion Id: 18\nImage: vet_bun"));
        // No dialog appears until Next is pressed after the twentieth image.
        assertNull(ShadowAlertDialog.getLatestDialog());
        click(q, R.id.btn_cancel);
        assertEquals("Image Testing Complete. 20 images found.", shadowOf(dialog()).getTitle());

        // With both image columns emptied on every question, starting the image test shows No
        // Images Found.
        sql("UPDATE question SET qimage = NULL, refimage = NULL");
        start(R.id.btn_image_test);
        assertEquals("No Images Found", shadowOf(dialog()).getTitle());
    }

    @Test
    public void reportOffersErrorQuestionAndSuggestion() {
        Question q = start(R.id.btn_basic).get();
        answer(q, false);
        click(q, R.id.btn_report);
        ShadowAlertDialog report = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The report list has four items, with Cancel last.
        assertEquals(4, report.getItems().length);
        assertEquals("Cancel", report.getItems()[3]);
        // Item 0 starts a chooser holding an error-report mail whose body begins with the QID and
        // question and includes the correct answer.
        report.clickOnItem(0);
        Intent mail = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Vet Biochemistry Quiz: Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("QID: 1\nQuestion: Which enzyme traps glucose"));
        assertTrue(body, body.contains("Correct Answer: Glucokinase"));
        report.clickOnItem(2);
        mail = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Vet Biochemistry Quiz: New Question Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Item 2 mails a suggestion; Cancel starts nothing.
        report.clickOnItem(3);
        assertNull(shadowOf(q).getNextStartedActivity());
    }
}
