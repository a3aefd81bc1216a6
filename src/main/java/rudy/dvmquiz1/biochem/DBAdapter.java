/*
 * Wraps a prepackaged SQLite database shipped as an asset through SQLiteAssetHelper, with
 * question, answer, result, module, exclamation and expresso tables. A caller constructs it with
 * the file name and version, calls open() before any query, and calls close() when done; every
 * query uses the db field that open() sets. Many methods splice caller-supplied SQL fragments (a
 * where clause or a sort) directly into the statement text, so those strings must be valid SQL.
 * Only the keyword and the answer qid are bound as arguments. Question rows carry per-question
 * correct and incorrect counts and a last-tried time, and result rows hold one pair of totals per
 * finished quiz.
 */
package rudy.dvmquiz1.biochem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DBAdapter {

    public static final String KEY_Q_QID = "qid";
    public static final String KEY_Q_TEXT = "qtext";
    public static final String KEY_Q_REFTEXT = "reftext";
    public static final String KEY_Q_IMAGE = "qimage";
    public static final String KEY_Q_REFIMAGE = "refimage";
    public static final String KEY_Q_TIP = "qtip";
    public static final String KEY_Q_CORRECTKNT = "correctknt";
    public static final String KEY_Q_INCORRECTKNT = "incorrectknt";
    public static final String KEY_Q_LASTTRIED = "lasttried";

    public static final String KEY_A_AID = "aid";
    public static final String KEY_A_QID = "qid";
    public static final String KEY_A_ISCORRECT = "iscorrect";
    public static final String KEY_A_TEXT = "atext";
    public static final String KEY_A_RESPONSE = "aresponse";

    public static final String KEY_R_ID = "rid";
    public static final String KEY_R_CREATED_ON = "created_on";
    /**
     * These share their column names with the question count columns, which is why
     * getOverallResults can alias its sums with the question constants.
     */
    public static final String KEY_R_CORRECTKNT = "correctknt";
    public static final String KEY_R_INCORRECTKNT = "incorrectknt";

    private static final String TBL_RESULT = "result";
    private static final String TBL_QUES = "question";
    private static final String TBL_ANS = "answer";


    private static final String TAG = "DBAdapter";

    private final Context ctx;
    private DatabaseHelper DBHelper;
    /**
     * Stays null until open() is called, and every query method depends on it.
     */
    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteAssetHelper {
        DatabaseHelper( Context context, String DBfilename, int Dbversion) {
            super(context, DBfilename, null, Dbversion);
            // With forced upgrade, a Dbversion higher than the installed copy makes the library
            // replace the database with the asset copy. Stored counts and quiz results are lost
            // whenever the version resource is raised.
            setForcedUpgrade();
        }

    }

    public DBAdapter(Context ctx, String DatabaseFileName, int Dbversion) {
        this.ctx = ctx;
        DBHelper = new DatabaseHelper(this.ctx, DatabaseFileName, Dbversion);
    }

    //---opens the database---
    public DBAdapter open() throws SQLException {
        // On first use the helper copies the asset database into place, then returns a writable
        // handle.
        db = DBHelper.getWritableDatabase();
        return this;
    }


    //---closes the database---
    public void close() {
        DBHelper.close();
    }


    /**
     * my_where_clause is appended after WHERE unchanged, so it must be a complete condition. An
     * empty string leaves a bare WHERE and is a syntax error.
     */
    public long getQuestionCount(String my_where_clause) {
        Log.d("getQuestionCount", "my_where_clause: " + my_where_clause);

        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + TBL_QUES + " WHERE " + my_where_clause, null);
    }

    /**
     * The two distinct counts are added together, so an image used both as a qimage and as a
     * refimage counts twice. For example, 'a.png' as qimage in two rows and as refimage in one row
     * gives 1 + 1 = 2. Empty strings are counted, because only NULL is excluded.
     */
    public long getImageCount(String my_where_clause) {
        return
                DatabaseUtils.longForQuery(db, "select count (distinct refimage) from question where refimage is not null AND " + my_where_clause, null)
                        +
                        DatabaseUtils.longForQuery(db, "select count (distinct qimage) from question where qimage is not null AND " + my_where_clause, null);
    }


    /**
     * mySort is appended after ORDER BY unchanged, for example " lasttried, qid" or " RANDOM()" as
     * DVMQuiz sends them.
     */
    public Cursor getQuestions(String mySort, String my_where_clause) {

        String querystring = "SELECT qid, qimage, qtext, reftext, refimage, qtip "
                + " FROM question WHERE " + my_where_clause + " ORDER BY " + mySort;

        return db.rawQuery(querystring, new String[]{});
    }


    /**
     * Only rows with qid at or above min_question_id come back, in ascending qid order. Because
     * the keyword is wrapped in %, it matches anywhere in qtext, and % or _ typed by the user act
     * as wildcards.
     */
    public Cursor getKeywordQuestions(String my_keyword, Long min_question_id, String my_where_clause) {

        // keyword is user input, so it is bound as an argument
        String querystring = "SELECT qid, qimage, qtext, reftext, refimage, qtip "
                + " FROM question WHERE " + my_where_clause + " AND qtext LIKE ? "
                + " AND qid >= " + min_question_id + " ORDER BY qid";

        return db.rawQuery(querystring, new String[]{"%" + my_keyword + "%"});

    }

    public Cursor getImageQuestions(String mySort) {

        // UNION drops duplicate (qid, image) pairs, and the shared alias myimage lets both halves
        // sort together. Empty strings are excluded, unlike getImageCount. mySort is not applied.
        String querystring = "SELECT qid, qimage myimage FROM question WHERE qimage IS NOT NULL AND qimage != '' UNION "
                + "  SELECT qid, refimage myimage FROM question WHERE refimage IS NOT NULL AND refimage != ''"
                + " ORDER BY myimage ";

        return db.rawQuery(querystring, new String[]{});

    }

    public Cursor getModules() {

        String querystring = "";

        // With more than one module, each module counts the questions whose qtext matches its LIKE
        // pattern in query_string. Because this is a join, a module that matches no question gets
        // no row at all. With zero or one module, each module row is returned with the total
        // question count instead of a filtered one.
        if (DatabaseUtils.longForQuery(db, "select count (*) from module", null) > 1) {

            querystring += "SELECT module, query_string, count(*) my_count FROM module, question "
                    + " WHERE qtext LIKE query_string "
                    + " GROUP BY module, query_string "
                    + " ORDER BY module";
        } else {
            querystring += "SELECT module, query_string, (select count(*) from question) my_count FROM module ";
        }

        return db.rawQuery(querystring, new String[]{});


    }

    /**
     * The RANDOM() ordering shuffles the answers again on every call, while the qid is bound as an
     * argument.
     */
    public Cursor getAnswers_random(long qid) {
        String orderString = "";

        orderString += " RANDOM()";

        return db.query(false, TBL_ANS, new String[]
                        {KEY_A_ISCORRECT, KEY_A_TEXT, KEY_A_RESPONSE
                        }, KEY_A_QID + " = ? ",
                new String[]{String.valueOf(qid)}, null, null, orderString, null);

    }


    public Cursor getResults(String mySort) {

        // strftime reads created_on as UTC and converts it to device local time as 'YYYY-MM-DD
        // HH:MM'. The alias keeps the column name created_on for readers of the cursor.
        return db.query(TBL_RESULT, new String[]{
                        KEY_R_ID, "strftime(\"%Y-%m-%d %H:%M\", created_on, 'localtime') created_on", KEY_R_CORRECTKNT, KEY_R_INCORRECTKNT}, null, null, null,
                null, mySort);
    }

    /**
     * Increments exactly one counter and stamps lasttried with CURRENT_TIMESTAMP. The " lasttried,
     * qid" sort in DVMQuiz therefore moves a just-answered question after those tried earlier.
     */
    public void updateQuestion(long qid, boolean iscorrect) {
        if (iscorrect) {
            db.execSQL("update " + TBL_QUES + " set " + KEY_Q_CORRECTKNT +
                    " = correctknt + 1, " + KEY_Q_LASTTRIED + " = CURRENT_TIMESTAMP where " + KEY_Q_QID + " = " + qid);
        } else {
            db.execSQL("update " + TBL_QUES + " set " + KEY_Q_INCORRECTKNT +
                    " = incorrectknt + 1, lasttried = CURRENT_TIMESTAMP where " + KEY_Q_QID + " = " + qid);
        }
    }


    public void resetQuestionData() {
        // There is no WHERE clause, so every question is reset, not just those in the current
        // module. All rows get the same lasttried value, so sorting by lasttried then falls back
        // to qid.
        db.execSQL("update " + TBL_QUES + " set " + KEY_Q_CORRECTKNT + " = 0, " + KEY_Q_INCORRECTKNT + " = 0, lasttried = CURRENT_TIMESTAMP ");
    }

    public long insertResult(int my_correctCount, int my_incorrectCount) {

        ContentValues cv = new ContentValues();
        cv.put(KEY_R_CORRECTKNT, my_correctCount);
        cv.put(KEY_R_INCORRECTKNT, my_incorrectCount);

        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return db.insert(TBL_RESULT, null, cv);

    }

    public void deleteResults() {
        // Removes every result row and leaves the per-question counters untouched.
        db.execSQL("delete from " + TBL_RESULT);
    }

    public void delResultRow(long rid) {
        db.execSQL("delete from " + TBL_RESULT + " WHERE " + KEY_R_ID + " = " + rid);
    }

    public Cursor getOverallResults() {

        // Returns a single row of totals across all results. When the result table is empty, both
        // sums are NULL.
        return db.rawQuery("select sum(" + KEY_R_CORRECTKNT + ") " + KEY_Q_CORRECTKNT
                + ", sum(" + KEY_R_INCORRECTKNT + ") " + KEY_Q_INCORRECTKNT + " from " + TBL_RESULT, new String[]{});

    }

    public Cursor getExclamation() {
        // Picks one random row, and the cursor is empty when the table has no rows.
        return db.rawQuery("select exclamation from exclamation order by random() limit 1", new String[]{});
    }

    public Cursor getQuote() {
        return db.rawQuery("select quote from expresso order by random() limit 1", new String[]{});
    }


}
