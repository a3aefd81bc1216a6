/*
 * Settings screen built from R.xml.preferences that keeps each preference's current value in its
 * summary. The three text preferences show their value in brackets and rebuild that summary in
 * their change listeners. The two ringtone preferences show the chosen tone's title, from
 * get_title at start and from RingtoneManager on each change. Every listener returns true, so the
 * framework also stores the new value.
 */
package rudy.dvmquiz1.biochem;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

public class PreferenceSelect extends PreferenceActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		final EditTextPreference nq = (EditTextPreference) findPreference("no_of_test_questions");
		nq.setSummary("Set the number of questions to be presented when the 'Test Yourself' option " +
				      "is selected. [" + nq.getText() + "]");
		nq.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, 
					Object newValue) {
				// Setting the text first lets the summary on the next line read the new value
				// through nq.getText().
				nq.setText(newValue.toString());
				preference.setSummary("Set the number of questions to be presented when the 'Test Yourself' " +
						 			  "option is selected. [" + nq.getText()+"]");
				return true;
			}
		});
		
        final EditTextPreference ws = (EditTextPreference) findPreference("wait_seconds");
        ws.setSummary("The number of seconds between presentation of a question and its answers."  +
        			  " [" + ws.getText() + "]");
        ws.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, 
					Object newValue) {
				ws.setText(newValue.toString());
				preference.setSummary("The number of seconds between presentation of a question and its answers."  + 
							   		  " [" + ws.getText() + "]");
				return true;
			}
		});

        //font_size
        final EditTextPreference fs = (EditTextPreference) findPreference("font_size");
        fs.setSummary("Set the font size that the question and answers will be displayed in." + 
        			  " [" + fs.getText() + "]");
        fs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, 
					Object newValue) {
				fs.setText(newValue.toString());
				preference.setSummary("Set the font size that the question and answers will be displayed in." + 
			   			  " [" + fs.getText() + "]");
				return true;
			}
		});        

        final RingtonePreference ct = (RingtonePreference) findPreference("correct_tone");
        // The summary starts from the stored tone, resolved to a title by get_title.
        ct.setSummary(get_title(prefs, "correct_tone"));
        ct.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, 
        			Object newValue) {
        		// newValue is the chosen ringtone URI as a string, empty for Silent. The summary is
        		// rebuilt from that ringtone's title, or is "Unknown" when it cannot be resolved.
        		Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), 
                    		  Uri.parse(newValue + ""));
                ct.setSummary(rt == null ? "Unknown" : rt.getTitle(getApplicationContext()));
                return true;
        	}
        });
        
        final RingtonePreference ict = (RingtonePreference) findPreference("incorrect_tone");
        ict.setSummary(get_title(prefs, "incorrect_tone"));
        ict.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, 
        			Object newValue) {
        		Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), 
                    		  Uri.parse(newValue + ""));
                // Same handling as the correct-tone listener above: the title comes from the new
                // URI string, or "Unknown" when RingtoneManager returns null.
                ict.setSummary(rt == null ? "Unknown" : rt.getTitle(getApplicationContext()));
                return true;
        	}
        });
        
	}
	
    private String get_title(SharedPreferences prefs, String tone) {
    	String title;
    	// "DEFAULT_SOUND" is used when the key has never been stored. Any string that
    	// RingtoneManager cannot resolve yields a null Ringtone and the summary "Unknown".
    	String ringtone = prefs.getString(tone, "DEFAULT_SOUND");
    	Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), 
                      Uri.parse(ringtone));
    	if (rt == null) {
    		title = "Unknown";
    	}
    	else {
    		// The title is looked up with this activity as the context.
    		title = rt.getTitle(this);
    	}
    	return title;
    }
	
}
