/*
 * Opens PreferenceSelect from Master's gear button and checks its summaries and defaults.
 * Summaries end with the current value in brackets. Tone summaries show the picked sound's title,
 * or Unknown for none. The change listeners, called directly here, keep the summaries in step with
 * new values.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSelectTest extends AppFlow {

    @Test
    public void summariesShowTheValuesAndFollowChanges() {
        Master master = launch();
        master.findViewById(R.id.btn_settings).performClick();
        PreferenceSelect settings = follow(master, PreferenceSelect.class).get();
        EditTextPreference questions = (EditTextPreference) settings.findPreference("no_of_test_questions");
        // Defaults shown in the summaries: 20 test questions, 3 seconds wait and font size 16.
        assertTrue(questions.getSummary().toString().endsWith("selected. [20]"));
        assertTrue(settings.findPreference("wait_seconds").getSummary().toString().endsWith(" [3]"));
        assertTrue(settings.findPreference("font_size").getSummary().toString().endsWith(" [16]"));
        Preference tone = settings.findPreference("correct_tone");
        assertEquals("Unknown", tone.getSummary());
        String uri = "android.resource://rudy.dvmquiz1.biochem/raw/correct";
        // Gives Robolectric's MediaPlayer media info for the app's raw "correct" sound, 500 ms
        // long, so that the URI can be opened when the listener reads its title.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(settings, android.net.Uri.parse(uri)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // The listener is called as the framework would call it after a pick. The sound's title
        // becomes the summary, and an empty string (no sound) gives Unknown.
        tone.getOnPreferenceChangeListener().onPreferenceChange(tone, uri);
        assertEquals("correct", tone.getSummary());
        tone.getOnPreferenceChangeListener().onPreferenceChange(tone, "");
        assertEquals("Unknown", tone.getSummary());
        Preference wrongTone = settings.findPreference("incorrect_tone");
        wrongTone.getOnPreferenceChangeListener().onPreferenceChange(wrongTone, "");
        assertEquals("Unknown", wrongTone.getSummary());

        // The listener returns true, so the new value is kept: getText becomes "7" and the summary
        // shows [7].
        assertTrue(questions.getOnPreferenceChangeListener().onPreferenceChange(questions, "7"));
        assertTrue(questions.getSummary().toString().endsWith("selected. [7]"));
        assertEquals("7", questions.getText());

        // By default these six check boxes are off; the quote and stop-prompt check boxes are on.
        for (String key : new String[]{"sound_on", "score_sound", "my_sounds", "image_test_mode",
                "keep_question_visible", "do_animation"}) {
            assertFalse(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
        }
        assertTrue(((CheckBoxPreference) settings.findPreference("show_quote_preference")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("stop_prompt")).isChecked());
    }
}
