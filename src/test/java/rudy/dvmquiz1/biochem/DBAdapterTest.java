/*
 * Exercises DBAdapter against the app's bundled question database. Each test opens an adapter
 * before it runs and closes it afterwards. Calls are mixed with raw SQL from AppFlow on the same
 * database file, which seeds rows and checks what the adapter wrote. Expected numbers, such as 24
 * questions or 8 mentioning fat, come from the shipped data.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest extends AppFlow {

    private DBAdapter db;

    @Before
    public void open() {
        db = adapter();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void resultsShowLocalTimeAndDeleteOneOrAll() {
        // With no results stored, the overall query still returns one row whose two sums are null,
        // because SUM over no rows gives null.
        Cursor none = db.getOverallResults();
        assertTrue(none.moveToFirst());
        assertTrue(none.isNull(0));
        assertTrue(none.isNull(1));

        db.insertResult(6, 4);
        long second = db.insertResult(9, 1);
        // Pins one stored time so that the expected text can be computed. The stored value is read
        // as UTC, and getResults must show it in the default zone to the minute.
        sql("UPDATE result SET created_on = '2026-07-04 23:40:00' WHERE rid = " + second);
        Cursor results = db.getResults("rid DESC");
        assertTrue(results.moveToFirst());
        String local = LocalDateTime.of(2026, 7, 4, 23, 40).atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        assertEquals(local, results.getString(results.getColumnIndex("created_on")));
        assertEquals(9, results.getInt(results.getColumnIndex("correctknt")));

        Cursor sums = db.getOverallResults();
        sums.moveToFirst();
        // The sums cover both rows: 6+9 correct and 4+1 incorrect give 15 and 5.
        assertEquals(15, sums.getLong(sums.getColumnIndex("correctknt")));
        assertEquals(5, sums.getLong(sums.getColumnIndex("incorrectknt")));

        db.delResultRow(second);
        // Deleting by rid removes only that row; the 6/4 row stays until deleteResults empties the
        // table.
        assertEquals(1, number("SELECT COUNT(*) FROM result WHERE correctknt = 6"));
        assertEquals(0, number("SELECT COUNT(*) FROM result WHERE rid = " + second));
        db.deleteResults();
        assertEquals(0, number("SELECT COUNT(*) FROM result"));
    }

    @Test
    public void countsAndModulesFollowTheirRules() {
        // In LIKE, %% matches the same text as a single %; 8 questions mention fat.
        assertEquals(8, db.getQuestionCount("(qtext LIKE \"%%fat%%\")"));
        sql("UPDATE question SET qimage = '' WHERE qid = 2");
        // After qimage of question 2 is emptied, the image count and the image question list are
        // expected to differ: 21 against 20.
        assertEquals(21, db.getImageCount("1=1"));
        assertEquals(20, db.getImageQuestions(null).getCount());

        sql("DELETE FROM module WHERE module = 'Proteins'");
        sql("INSERT INTO module VALUES ('Empty', '%zebra%')");
        Cursor modules = db.getModules();
        // Three modules minus Proteins plus Empty would be three, but two come back, so a module
        // with no matching questions is left out.
        assertEquals(2, modules.getCount());
        sql("DELETE FROM module WHERE module <> 'Empty'");
        modules = db.getModules();
        assertTrue(modules.moveToFirst());
        // Once only the unmatched module remains, it is listed after all, and its my_count is 24,
        // the count of every question.
        assertEquals(24, modules.getInt(modules.getColumnIndex("my_count")));
    }

    @Test
    public void keywordSearchStartsAtTheGivenQuestionAndEachHasOneRightAnswer() {
        // Search for liver from question 2 gives 3 rows, starting at qid 7; with no start id it
        // finds nothing.
        Cursor found = db.getKeywordQuestions("liver", 2L, "1=1");
        assertTrue(found.moveToFirst());
        assertEquals(7, found.getLong(0));
        assertEquals(3, found.getCount());
        assertEquals(0, db.getKeywordQuestions("liver", null, "1=1").getCount());

        // Data rule: every question has 2 to 4 answers with exactly one flagged correct. The
        // subquery lists the compliant questions, so the count of the rest must be 0.
        assertEquals(0, number("SELECT COUNT(*) FROM question WHERE qid NOT IN (SELECT qid FROM answer GROUP BY qid"
                + " HAVING SUM(iscorrect) = 1 AND COUNT(*) BETWEEN 2 AND 4)"));
        Cursor answers = db.getAnswers_random(1);
        assertEquals(4, answers.getCount());
    }
}
