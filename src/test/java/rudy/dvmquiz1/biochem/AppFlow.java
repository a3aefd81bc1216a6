package rudy.dvmquiz1.biochem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Drives the app the way a user does: from the launcher activity through the started intents. */
abstract class AppFlow {

    /** Launches Master, as the launcher does. */
    static Master launch() {
        return Robolectric.buildActivity(Master.class).setup().get();
    }

    /** Starts the activity that the given one asked for last. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Master, Start (all), the menu. */
    static DVMQuiz menu() {
        Master master = launch();
        master.findViewById(R.id.btn_all).performClick();
        return follow(master, DVMQuiz.class).get();
    }

    /** Lets the answer delay pass, taps a right or a wrong answer and waits out the tick or cross. */
    static void answer(Question q, boolean right) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int[] flags = {q.isCorrect1, q.isCorrect2, q.isCorrect3, q.isCorrect4};
        int[] ids = {R.id.btn_answer1, R.id.btn_answer2, R.id.btn_answer3, R.id.btn_answer4};
        for (int i = 0; i < 4; i++) {
            if ((flags[i] == 1) == right && q.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                q.findViewById(ids[i]).performClick();
                assertEquals(View.VISIBLE, q.findViewById(right ? R.id.iv_correct : R.id.iv_incorrect).getVisibility());
                waitForReference(q);
                return;
            }
        }
        throw new AssertionError("no such answer shown for question " + q.qid);
    }

    /** The tick or cross is taken down by a java.util.Timer task, in real time, posting to the UI. */
    static void waitForReference(Question q) {
        for (int i = 0; i < 100 && !q.reftext_on_display; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the reference did not show", q.reftext_on_display);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static CharSequence message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }

    static void press(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the app's question database through DBAdapter, which copies the asset on first use. */
    static DBAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return new DBAdapter(context, context.getString(R.string.dbadapter_db_name),
                Integer.parseInt(context.getString(R.string.dbadapter_db_version))).open();
    }

    private static SQLiteDatabase database() {
        adapter().close();
        Context context = RuntimeEnvironment.getApplication();
        return SQLiteDatabase.openDatabase(context.getDatabasePath(context.getString(R.string.dbadapter_db_name)).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Runs SQL on the app's own copy of the question database, as an earlier session left it. */
    static void sql(String statement) {
        SQLiteDatabase db = database();
        db.execSQL(statement);
        db.close();
    }

    static long number(String query) {
        SQLiteDatabase db = database();
        try {
            return android.database.DatabaseUtils.longForQuery(db, query, null);
        } finally {
            db.close();
        }
    }
}
