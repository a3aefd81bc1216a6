/*
 * Runs the menu screen for one quiz module. It receives an SQL where clause and a module title
 * from its starting intent, shows the question and image counts, and starts the Question activity
 * with a different sort order and extras for each button. The DBAdapter and the SoundPool are
 * created in onCreate and released in onDestroy. Preferences (number of test questions, sound,
 * visibility of the image-test button) are read in onCreate and read again in onResume, so changes
 * made in PreferenceSelect apply on return. Any click plays the start sound when sound is on, and
 * each creation also reports a launch to AppRater.
 */
package rudy.dvmquiz1.biochem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class DVMQuiz extends Activity implements View.OnClickListener {

    private SoundPool soundPool;
    /**
     * Holds the loaded sound ids in a fixed order: 0 is start, 1 is correct, 2 is incorrect. These
     * are the indexes that play_soundpool expects.
     */
    private int[] soundID = {0, 0, 0};

    Boolean sound_on;

    Boolean image_test_mode;
    /**
     * An SQL condition from the launching intent, passed unchanged to the DBAdapter counts and to
     * Question.
     */
    public String my_where_clause;
    private DBAdapter db;
    private int no_of_test_questions;
    /**
     * Set in onCreate and used to build the fully qualified class names for the explicit intents
     * below.
     */
    public static String PACKAGE_NAME;

    private int DEFAULT_NO_OF_QUESTIONS = 20;

    protected TextView tv_title, tv_title2, tv_title3, tv_version;
    protected Button btn_basic, btn_random, btn_random20, btn_difficult, btn_image_test, btn_reset, btn_result;
    protected EditText my_keyword;

    protected ImageButton btn_keyword, show_info, btn_settings, btn_report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Keeps the keyboard closed when the screen opens, even though it contains the keyword
        // field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        PACKAGE_NAME = getApplicationContext().getPackageName();

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        tv_title3 = (TextView)findViewById(R.id.tv_title3);
        btn_basic = (Button)findViewById(R.id.btn_basic);
        btn_random = (Button)findViewById(R.id.btn_random);
        btn_difficult = (Button)findViewById(R.id.btn_difficult);
        btn_random20 = (Button)findViewById(R.id.btn_random20);
        btn_keyword = (ImageButton)findViewById(R.id.btn_keyword);
        btn_image_test = (Button)findViewById(R.id.btn_image_test);
        btn_reset = (Button)findViewById(R.id.btn_reset);
        btn_result = (Button)findViewById(R.id.btn_result);


        btn_settings = (ImageButton)findViewById(R.id.btn_settings);
        show_info = (ImageButton)findViewById(R.id.show_info);
        my_keyword = (EditText)findViewById(R.id.my_keyword);
        btn_report = (ImageButton)findViewById(R.id.btn_report);

        btn_basic.setOnClickListener(this);
        btn_random.setOnClickListener(this);
        btn_difficult.setOnClickListener(this);
        btn_random20.setOnClickListener(this);
        btn_keyword.setOnClickListener(this);
        btn_image_test.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_result.setOnClickListener(this);
        btn_settings.setOnClickListener(this);
        show_info.setOnClickListener(this);
        btn_report.setOnClickListener(this);

        db = new DBAdapter(this, this.getString(R.string.dbadapter_db_name)
                , Integer.parseInt(this.getString(R.string.dbadapter_db_version)));

        db.open();
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry both my_where_clause and my_modules. getExtras() returns
        // null for an intent with no extras, and a missing my_modules makes the length check below
        // fail.
        my_where_clause = extras.getString("my_where_clause");
        String myModules = extras.getString("my_modules");

        // An empty module string keeps the title that the layout defines.
        if (myModules.length() > 0) {
            tv_title2.setText(myModules);
        }


        // Titles over 26 characters shrink to 75%. getTextSize is in pixels, and dividing by
        // scaledDensity turns it into sp, the unit setTextSize uses. For example, 36 px at density
        // 2 is 18 sp, scaled to 13.5 and cast to 13 sp.
        if (tv_title2.getText().length() > 26) {
            tv_title2.setTextSize((int)((tv_title2.getTextSize()/getResources().getDisplayMetrics().scaledDensity)* 0.75));
        }

        tv_title3.setText(db.getQuestionCount(my_where_clause) + " questions, " + db.getImageCount(my_where_clause) + " images");

        // With false, only keys that were never set receive their XML defaults, so user choices
        // survive. This must run before set_preferences reads those keys.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            ((TextView)findViewById(R.id.tv_version)).setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }

        set_preferences();

        // A pool of one stream means only one sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        load_sounds();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs after the database and preferences are ready, so a rating dialog may appear over
        // the menu.
        AppRater.app_launched(this);


    }


    @Override
    public void onDestroy() {
        db.close();
        soundPool.release();
        super.onDestroy();
    }

    private void load_sounds() {
        soundID[0] = soundPool.load(this, R.raw.start, 1);
        soundID[1] = soundPool.load(this, R.raw.correct, 1);
        soundID[2] = soundPool.load(this, R.raw.incorrect, 1);
    }

    /**
     * The volume is the ring-stream level as a fraction of its maximum, although playback uses the
     * music stream. For example, ring level 5 of 7 gives 0.714 on both channels. index must be 0
     * to 2.
     */
    public void play_soundpool(int index) {
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_RING);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
        float volume = streamVolumeCurrent / streamVolumeMax;
        soundPool.play(soundID[index], volume, volume, 1, 0, 1.0f);
    }



    public void set_preferences() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // The preference is stored as a string, so the default is "20". An empty value falls back
        // to 20, and any other non-numeric text makes parseInt throw.
        String s = prefs.getString("no_of_test_questions", "" + DEFAULT_NO_OF_QUESTIONS);
        if (s.length() == 0) {
            no_of_test_questions = DEFAULT_NO_OF_QUESTIONS;
        } else {
            no_of_test_questions = Integer.parseInt(s);
        }

        btn_random20.setText(getString(R.string.testyourself) + " [" + no_of_test_questions + "]");

        // Both flags are read on every call, and onCreate calls this before any click can read
        // sound_on.
        sound_on = prefs.getBoolean("sound_on", false);

        image_test_mode = prefs.getBoolean("image_test_mode", false);

        if (image_test_mode == false) {
            btn_image_test.setVisibility(View.GONE); } else {btn_image_test.setVisibility(View.VISIBLE); }

    }

    @Override
    public void onResume() {
        // Reading the preferences again here applies changes made on the settings screen when the
        // user returns.
        set_preferences();
        super.onResume();
    }



    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_basic:
                Intent intent = new Intent();
                // Question is found by name in this package, which is why PACKAGE_NAME must
                // already be set.
                intent.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".Question");
                intent.putExtra("my_where_clause", my_where_clause);
                // The order_by values are SQL ORDER BY fragments. This one puts the questions
                // tried longest ago first, with ties broken by qid.
                intent.putExtra("order_by", " lasttried, qid");
                startActivity(intent);
                break;

            case R.id.btn_keyword:
                // An empty keyword only shows a toast and starts nothing. A keyword of spaces
                // alone still starts a search.
                if (my_keyword.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.enterkeyword), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".Question");
                    intent2.putExtra("my_where_clause", my_where_clause);
                    intent2.putExtra("order_by", " qid");
                    intent2.putExtra("keyword_mode", "keyword_mode");
                    intent2.putExtra("keyword_string", my_keyword.getText().toString());
                    startActivity(intent2);
                }
                break;

            case R.id.btn_image_test:
                Intent intent3 = new Intent();
                intent3.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".Question");
                // No where clause is sent, so the image test does not use the module filter.
                // Sorting qimage descending places NULL images last, because SQLite sorts NULL
                // lowest.
                intent3.putExtra("order_by", " qimage DESC" );
                intent3.putExtra("test_mode", "test_mode" );
                startActivity(intent3);
                break;

            case R.id.btn_random:
                Intent intent5 = new Intent();
                intent5.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".Question");
                intent5.putExtra("my_where_clause", my_where_clause);
                intent5.putExtra("order_by", " RANDOM()");
                startActivity(intent5);
                break;

            case R.id.btn_random20:
                Intent intent7 = new Intent();
                intent7.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".Question");
                intent7.putExtra("my_where_clause", my_where_clause);
                intent7.putExtra("order_by", " RANDOM()");
                // The count is sent as a string extra, not an int.
                intent7.putExtra("no_of_questions", "" + no_of_test_questions);
                startActivity(intent7);
                break;

            case R.id.btn_difficult:
                Intent intent8 = new Intent();
                intent8.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".Question");
                intent8.putExtra("my_where_clause", my_where_clause);
                // Questions missed most often relative to correct answers come first. For example,
                // 5 wrong and 1 right (4) comes before 2 wrong and 0 right (2), and ties go to the
                // oldest lasttried, then qid.
                intent8.putExtra("order_by", " (incorrectknt-correctknt) DESC, lasttried, qid");
                startActivity(intent8);
                break;

            case R.id.btn_reset:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.resetstats))
                        .setMessage(getString(R.string.clearcounts) + " " + getString(R.string.previousanswers))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the counters of all questions in the database, not only
                                // this module's, and leaves the saved results untouched.
                                db.resetQuestionData();
                                Toast.makeText(DVMQuiz.this, getString(R.string.statsreset), Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
                break;

            case R.id.btn_result:
                Intent intent10 = new Intent();
                intent10.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".showResult");
                startActivity(intent10);
                break;


            case R.id.show_info:
                show_info();
                break;

            case R.id.btn_settings:
                // Unlike the other buttons, this uses a class-based intent rather than a class
                // name string.
                startActivity(new Intent(getBaseContext(), PreferenceSelect.class));
                break;


            case R.id.btn_report:
                do_email();
                break;


        }

        // Runs after every branch, including the empty-keyword toast and the dialog buttons.
        if (sound_on) { play_soundpool(0); }
    }





    public void show_info() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.howto));
        builder.setMessage(getString(R.string.howtomsg));
        builder.setPositiveButton(R.string.gotcha, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // no action needed, the dialog just closes
            }
        });
        builder.create().show();
    }



    public void do_email() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/html");
        //specify the recipient and the subject of mail
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.my_email_addr)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, (getResources().getString(R.string.app_name) + ": General Question/Suggestion"));
        try {
            // If no handler is found, the user gets a no-email-client toast. Should that toast
            // throw, the inner catch shows a failure toast using the application context.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sendingmail)));
        } catch (ActivityNotFoundException ex) {
            try {
                Toast.makeText(this, getString(R.string.noemailclient), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.emailfailed), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


}
