/*
 * Checks sound output through Robolectric shadows. Each activity's soundPool field is inspected
 * for which raw resources were played. The first test walks from the first screen into a basic
 * quiz, answers questions and reaches a perfect score, which offers a quote. The second checks
 * that a correct tone chosen in preferences replaces the built-in correct sound.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends AppFlow {

    /**
     * Reads the private soundPool field by reflection and returns its shadow, which records the
     * resources the pool was asked to play.
     */
    private static ShadowSoundPool pool(Object activity) {
        return Shadow.extract((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    @Test
    public void soundsPlayAndAPerfectFiveOffersAQuote() {
        settings().putBoolean("sound_on", true).putBoolean("score_sound", true).commit();
        Master master = launch();
        master.findViewById(R.id.btn_2).performClick();
        assertTrue(pool(master).wasResourcePlayed(R.raw.start));
        master.findViewById(R.id.btn_2).performClick();
        master.findViewById(R.id.btn_all).performClick();
        DVMQuiz menu = follow(master, DVMQuiz.class).get();
        menu.findViewById(R.id.btn_basic).performClick();
        assertTrue(pool(menu).wasResourcePlayed(R.raw.start));
        Question q = follow(menu, Question.class).get();

        answer(q, false);
        assertTrue(pool(q).wasResourcePlayed(R.raw.incorrect));
        click(q, R.id.btn_cancel);
        // After one wrong answer, four right ones give the score60 sound but not score100.
        for (int i = 0; i < 4; i++) {
            answer(q, true);
            click(q, R.id.btn_cancel);
        }
        assertTrue(pool(q).wasResourcePlayed(R.raw.correct));
        assertTrue(pool(q).wasResourcePlayed(R.raw.score60));
        assertFalse(pool(q).wasResourcePlayed(R.raw.score100));
        // Five right answers in a row play score100 and open a dialog offering a quote.
        for (int i = 0; i < 5; i++) {
            answer(q, true);
            click(q, R.id.btn_cancel);
        }
        assertTrue(pool(q).wasResourcePlayed(R.raw.score100));
        assertEquals("You won a quote!", shadowOf(dialog()).getTitle());
        assertTrue(message(dialog()).toString().endsWith("! Want a quotation surprise?"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting shows a new dialog whose message must be a quote stored exactly once in the
        // expresso table.
        assertEquals(1, number("SELECT COUNT(*) FROM expresso WHERE quote = '" + message(dialog()) + "'"));
    }

    @Test
    public void myTonesReplaceTheAnswerSounds() {
        String tone = "android.resource://rudy.dvmquiz1.biochem/raw/score90";
        settings().putBoolean("sound_on", true).putBoolean("my_sounds", true).putString("correct_tone", tone).commit();
        // Registers the tone's URI with the shadow media player, 300 ms long and with no
        // preparation delay, so the player can load it when the tone is used.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(tone)),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        Question q = menuThen(R.id.btn_basic);
        answer(q, true);
        assertFalse(pool(q).wasResourcePlayed(R.raw.correct));
        // The correct-answer ringtone reports the chosen tone's name, score90, rather than the
        // built-in sound.
        assertEquals("score90", q.correct_rt.getTitle(q));
    }

    private static Question menuThen(int mode) {
        DVMQuiz menu = menu();
        menu.findViewById(mode).performClick();
        return follow(menu, Question.class).get();
    }
}
