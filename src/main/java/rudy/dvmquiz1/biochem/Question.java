/*
 * Runs one quiz session: it reads question rows from a database cursor, fetches up to four answers
 * in random order for each question, and shows the question. The answers appear after a countdown,
 * the tap is scored, and a result view with reference text follows before the next question.
 * Control passes from onCreate to get_first_question, get_answers and display_question_and_answer.
 * An answer tap goes from onClick through show_correct_incorrect_and_result and
 * show_result_dialog_go_to_next to display_reference. The Next tap goes to check_if_done, which
 * either moves on through go_to_next_question or ends the session. The flags reftext_on_display,
 * has_answered and got_it_right, the running totals and the two cursors are shared by all these
 * steps. A separate image test mode only steps through the distinct question images.
 */
package rudy.dvmquiz1.biochem;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import uk.co.senab.photoview.PhotoViewAttacher;

// Main program logic

public class Question extends Activity implements View.OnClickListener  {

    /**
     * View references bound in connect_interface; it must run before init_display and
     * get_preferences, which set text, sizes and images on them.
     */
    protected TextView tv_question;
    protected Button   btn_answer1;
    protected Button   btn_answer2;
    protected Button   btn_answer3;
    protected Button   btn_answer4;
    protected ImageView iv_question;
    protected ImageButton show_info;
    protected ImageView iv_correct;
    protected ImageView iv_incorrect;
    protected ImageButton btn_settings;
    protected Button   btn_cancel;
    protected TextView tv_reftext;
    protected ImageView iv_reftext;
    protected TextView tv_title;
    protected ImageButton btn_report;
    protected View v_question;
    protected TextView tv_version;
    protected ScrollView scroll_question;
    
    /**
     * Seconds the question is shown before the answer buttons appear, read in get_preferences; it
     * falls back to DEFAULT_WAIT_TIME when the stored preference is blank.
     */
    private int wait_seconds;
    private int DEFAULT_WAIT_TIME = 3;
    /**
     * The exit dialog stores a result only when at least this many questions were answered; for
     * example 9 answered shows the not-saved note and writes nothing.
     */
    private int MIN_QUESTIONS_TO_SAVE_RESULT = 10;
    
    /**
     * Fields of the current question, filled from question_cursor or restored from the saved
     * bundle; the text "None" marks a missing image, reference image or tip.
     */
    String qimage;
    String qtext;
    String reftext;
    String refimage;
    String qtip;
    String atext1;
    String atext2;
    String atext3;
    String atext4;
    /**
     * Text of the answer row whose iscorrect is 1; the incorrect message and the error report
     * email both show it.
     */
    String correct_atext;
    /**
     * Response texts are assigned only from answer rows whose aresponse column is not null, so a
     * null row leaves the earlier value in place.
     */
    String aresponse1;
    String aresponse2;
    String aresponse3;
    String aresponse4;
    /**
     * Image name last shown in image test mode, so that following rows with the same image are
     * skipped.
     */
    String prev_qimage;
    
    /**
     * Filter taken from the intent extras and passed to every question query.
     */
    public String my_where_clause;
    
    /**
     * True from the moment a result is built until the next question is drawn; it decides what the
     * cancel button does, which layout switch_tv_question shows and which image view
     * display_scaled_image fills.
     */
    Boolean reftext_on_display = false;
    Boolean do_animation = false;
    /**
     * got_it_right is only ever set true in onClick and reset to false in go_to_next_question;
     * both flags are saved in the bundle so a recreated screen can show the result again.
     */
    Boolean has_answered = false;
    Boolean got_it_right = false;
    Boolean all_done = false;
    /**
     * Set after state is restored so get_first_question keeps the restored question fields and the
     * first countdown collapses to zero.
     */
    Boolean restart_mode = false;
    Boolean memory_helper_exists = false;
    Boolean keep_question_visible = false;
    /**
     * Starts true so onResume draws nothing before a query has run; get_first_question sets it
     * false and sets it true again only when a keyword search finds no rows.
     */
    Boolean zero_found = true;
    /**
     * Set in get_answers when the answer cursor has a third or fourth row; onFinish of the
     * countdown shows buttons 3 and 4 only when these are true.
     */
    Boolean thirdanswer;
    Boolean fourthanswer;
    
    /**
     * Selects the next of the eight effects in do_animate, cycling from 1 to 8.
     */
    int animation_switch = 1;
    
    /**
     * How long a ringtone plays in SoundBeep before it is stopped.
     */
    final int NOTIFICATION_TIME  = 1000;    // milliseconds
    
    /**
     * Sound preferences; score_sound and my_sounds are read only when sound_on is true, and they
     * are used only under sound_on.
     */
    Boolean score_sound;
    Boolean sound_on;
    Boolean my_sounds;
    Boolean stop_prompt;
    
    /**
     * Ringtones built from the stored tone URIs when my_sounds is on; SoundBeep plays them.
     */
    protected Ringtone correct_rt;
    protected  Ringtone incorrect_rt;
    
    /**
     * Both cursors are closed in onDestroy; answer_cursor is also closed and replaced on every
     * pass of get_answers.
     */
    private  Cursor question_cursor;
    private  Cursor answer_cursor;

    private SoundPool soundPool;   
    /**
     * Sound ids by index: 0 for the Stop tap, 1 correct, 2 incorrect, and 3 to 10 for the score
     * sounds that play_funky_sound picks.
     */
    private int[] soundID = {0,0,0,0,0,0,0,0,0,0,0};
    
    long qid = 0;
    
    /**
     * Image widths as fractions of the screen width, parsed from string resources in init_display;
     * after the countdown the image is redrawn at FINAL_SIZE when the two differ.
     */
    float INITIAL_SIZE = 1;
    float FINAL_SIZE = 1;
    
    int   DEFAULT_FONT_SIZE = 16;
    
    DBAdapter db;
    
    Boolean image_test_mode = false;
    
    int q_a_font_size;
    
    /**
     * show_quote is only set false by the quote dialog; show_quote_preference decides whether a
     * perfect block offers a quote.
     */
    Boolean show_quote = false;
    Boolean show_quote_preference = true;
    
    int tv_answer_normal_color;
    int tv_answer_correct_color;
    
    /**
     * Session totals; their sum is the number of answered questions, used for numbering, the score
     * line and the end checks.
     */
    int total_correct = 0;
    int total_incorrect = 0;
    
    /**
     * Stays 999 when the no_of_questions extra is missing or empty; check_if_done ends the session
     * when the answered count equals it.
     */
    int limit_questions = 999;
    
    /**
     * iscorrect values of the answers shown on buttons 1 to 4, in the shuffled row order; onClick
     * and switch_tv_question compare them with 1.
     */
    int isCorrect1;
    int isCorrect2;
    int isCorrect3;
    int isCorrect4;
    
    /**
     * Cursors and texts for the quote offer made by ask_show_quote after a perfect block of five.
     */
    private  Cursor exclamation_cursor;
    String exclamation;
    private  Cursor quote_cursor;
    String quote;
    
    /**
     * Count of distinct images shown in image test mode, used for numbering and the final dialog.
     */
    int images_found = 0;
    
    /**
     * Answers within the current block of five; play_funky_sound resets both to zero after every
     * fifth answer.
     */
    int total_5_correct = 0;
    int total_5_incorrect = 0;
    
    /**
     * Zoom helper attached to the image view that display_scaled_image fills when the allow_zoom
     * resource is 1.
     */
    PhotoViewAttacher mAttacher;
    
    //-------
    
    public void onCreate(Bundle savedInstanceState) {
        // Opens the database, binds the views, loads the sounds and then reads the launch extras;
        // when no extras are present, no query runs and nothing is displayed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);
        
        String db_name      = getString(R.string.dbadapter_db_name);
        // The database version comes from a string resource; a value that is not a whole number
        // throws NumberFormatException here.
        int db_version_no   = Integer.parseInt(getString(R.string.dbadapter_db_version));

        db = new DBAdapter(this, db_name, db_version_no);
        db.open();
        
        // With false as the last argument, the defaults from the preferences file are written only
        // if they have never been applied, so user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        
        connect_interface();
        init_display();
        
        // A pool with at most one stream, on the music stream.
        soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);

        load_sounds();
        
        Bundle extras       = getIntent().getExtras();
        String order_by     = null;

        String no_q_string   = null;
        String test_mode     = null;
        String keyword_mode  = null;
        String keyword_string = "";
            
        if (extras != null) {
            my_where_clause = extras.getString("my_where_clause");
            order_by        = extras.getString("order_by");
            no_q_string     = extras.getString("no_of_questions");
            Boolean keyword = false;
            // A non-numeric no_of_questions value throws here; a missing or empty one keeps the
            // 999 default.
            if (no_q_string != null && !no_q_string.isEmpty()) {
                limit_questions = Integer.parseInt(no_q_string);
            }
            keyword_mode   = extras.getString("keyword_mode");
            // keyword_string is only read when keyword_mode is a non-empty string; otherwise the
            // search stays off with an empty string.
            if (keyword_mode != null && !keyword_mode.isEmpty()) {
                keyword = true;
                keyword_string = extras.getString("keyword_string");
            }

            test_mode  = extras.getString("test_mode");
            // Any non-empty test_mode switches to image test mode, and no quiz state is restored
            // or queried.
            if (test_mode != null && !test_mode.isEmpty()) {
                image_test_mode = true;
                image_test(order_by);
            } else {
                // Restore the state saved before the activity was recreated
                if (savedInstanceState != null) {      // Reload question
                    // finish() does not return, so the rest of the restore and the query below
                    // still run after it.
                    all_done       = savedInstanceState.getBoolean ("all_done");
                    if (all_done) {
                        finish();
                    }
                    total_correct      = savedInstanceState.getInt("total_correct");
                    total_incorrect    = savedInstanceState.getInt("total_incorrect");
                    total_5_correct    = savedInstanceState.getInt("total_5_correct");
                    total_5_incorrect  = savedInstanceState.getInt("total_5_incorrect");
                    
                    qid                = savedInstanceState.getLong ("qid");
                    qimage             = savedInstanceState.getString("qimage");
                    qtext              = savedInstanceState.getString ("qtext");
                    reftext            = savedInstanceState.getString ("reftext");
                    refimage           = savedInstanceState.getString("refimage");
                   
                    qtip               = savedInstanceState.getString ("qtip");
                    correct_atext      = savedInstanceState.getString ("correct_atext");
                    has_answered       = savedInstanceState.getBoolean("has_answered");
                    got_it_right       = savedInstanceState.getBoolean("got_it_right");
                    keep_question_visible = savedInstanceState.getBoolean("keep_question_visible");
                    
                    // Marks that the question fields now come from the bundle, so
                    // get_first_question must not overwrite them from the cursor.
                    restart_mode       = true;
                }
                
                // Runs both on a fresh start and after a restore; the restored flags steer what it
                // shows.
                get_first_question(order_by, keyword, keyword_string);
            }
        }
    }
    
    //-------
    
    private void connect_interface() {
        // Only the control buttons get listeners here; switch_tv_question attaches the answer
        // button listeners each time a question is shown.
        tv_title          = (TextView) findViewById(R.id.tv_title);
        tv_version        = (TextView) findViewById(R.id.tv_version);
        scroll_question   = (ScrollView)findViewById(R.id.scroll_question);
        v_question        = findViewById(R.id.question);
        tv_question       = (TextView) findViewById(R.id.tv_question);
        iv_question       = (ImageView)findViewById(R.id.iv_question);
        iv_correct        = (ImageView)findViewById(R.id.iv_correct);
        iv_incorrect      = (ImageView)findViewById(R.id.iv_incorrect);
        btn_answer1       = (Button)   findViewById(R.id.btn_answer1);
        btn_answer2       = (Button)   findViewById(R.id.btn_answer2);
        btn_answer3       = (Button)   findViewById(R.id.btn_answer3);
        btn_answer4       = (Button)   findViewById(R.id.btn_answer4);
        tv_reftext        = (TextView) findViewById(R.id.tv_reftext);
        iv_reftext        = (ImageView)findViewById(R.id.iv_reftext);
        btn_cancel        = (Button)   findViewById(R.id.btn_cancel);
        show_info         = (ImageButton)findViewById(R.id.show_info);
        btn_settings      = (ImageButton) findViewById(R.id.btn_settings);
        btn_report        = (ImageButton) findViewById(R.id.btn_report);
        
        show_info.setOnClickListener(this);
        btn_settings.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_report.setOnClickListener(this);
    }
    
    public void onDestroy() {
        // This closes the cursors, the database and the sound pool opened in this activity.
        if (question_cursor != null) {
            // The question and answer cursors may still be null if the screen closes before any
            // query ran.
            question_cursor.close();
        }
        if (answer_cursor != null) {
            answer_cursor.close();
        }
        // The database is closed after its cursors, and the sound pool is released last before the
        // framework call.
        db.close(); 
        soundPool.release();
        super.onDestroy();  
    }
    
    public void onSaveInstanceState(Bundle bundle) {   // Save the question
        super.onSaveInstanceState(bundle);
        
        // Saves the totals and the current question fields; the answer texts are not stored, so
        // get_answers fetches them again in a new random order after a restore.
        bundle.putInt("total_correct",      total_correct);
        bundle.putInt("total_incorrect",    total_incorrect);
        
        bundle.putInt("total_5_correct",    total_5_correct);
        bundle.putInt("total_5_incorrect",  total_5_incorrect);
        
        bundle.putLong( "qid",              qid);
        bundle.putString("qimage",          qimage);
        bundle.putString("qtext",           qtext);
        bundle.putString("reftext",         reftext);
        bundle.putString("correct_atext",   correct_atext);
        bundle.putString("refimage",        refimage);
        bundle.putString("qtip",            qtip);
        bundle.putBoolean("has_answered",   has_answered);
        bundle.putBoolean("got_it_right",   got_it_right);
        bundle.putBoolean("all_done",      all_done);
        bundle.putBoolean("keep_question_visible",   keep_question_visible);
        
    }
    
    private void load_sounds() {
        // The array positions must match the callers: play_soundpool(0) on Stop, 1 and 2 in
        // play_sound, and 3 to 10 in play_funky_sound.
        soundID[0]=soundPool.load(this, R.raw.start, 1); //start
        soundID[1]=soundPool.load(this, R.raw.correct, 1); //correct
        soundID[2]=soundPool.load(this, R.raw.incorrect, 1); //incorrect
        soundID[3]=soundPool.load(this, R.raw.score30, 1);
        soundID[4]=soundPool.load(this, R.raw.score40, 1);      
        soundID[5]=soundPool.load(this, R.raw.score50, 1);      
        soundID[6]=soundPool.load(this, R.raw.score60, 1);      
        soundID[7]=soundPool.load(this, R.raw.score70, 1);
        soundID[8]=soundPool.load(this, R.raw.score80, 1);
        soundID[9]=soundPool.load(this, R.raw.score90, 1);
        soundID[10]=soundPool.load(this, R.raw.score100, 1);
    }
    
    public void play_soundpool(int sound_index) {
          // getting system stream volume values
          AudioManager mgrAudio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
          // Volume is the ring stream's current level over its maximum, used for both channels;
          // for example level 5 of 7 gives 0.714 on each side.
          float curStreamVolume = mgrAudio.getStreamVolume(AudioManager.STREAM_RING);
          float maxStreamVolume = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_RING);
          float leftVolum       = curStreamVolume / maxStreamVolume;
          float rightVolum      = curStreamVolume / maxStreamVolume;

          //Priority 1 should normally be okay. Everything using SoundPool should have the same priority.
          soundPool.play(soundID[sound_index], leftVolum, rightVolum, 1, 0, 1);
    }
    
    //-------
    
    // Methods for showing Images one after the other
    
    private void image_test(String order_by) {
        // Hides every quiz control and relabels the cancel button Next; while image_test_mode is
        // set, onClick sends that button to image_test_next_question.
        btn_answer1.setVisibility(View.GONE);
        btn_answer2.setVisibility(View.GONE);
        btn_answer3.setVisibility(View.GONE);
        btn_answer4.setVisibility(View.GONE);
        tv_reftext.setVisibility(View.GONE);
        iv_correct.setVisibility(View.GONE);
        iv_incorrect.setVisibility(View.GONE);
        
        btn_cancel.setText(getString(R.string.next));
        
        // This query returns the image name in a column called myimage, which
        // image_qcursor_to_variables reads.
        question_cursor = db.getImageQuestions(order_by);
        if (question_cursor.moveToFirst()) {
            images_found++;
            image_qcursor_to_variables();
            tv_question.setText(Html.fromHtml(
                                images_found + ". <br>Question Id: " + qid + "<br>Image: " + qimage));
            display_scaled_image(qimage, INITIAL_SIZE);
            // Remembers the first image so that a following row with the same name is skipped.
            prev_qimage = qimage;
        } else {
            // An empty result shows a notice and closes the screen when it is dismissed.
            new AlertDialog.Builder(this)
            .setTitle("No Images Found")
            .setMessage("There appear to be no images.")
             .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 finish();
                 }
             }).show();
        }
    }
    
    /**
     * Advances the cursor past rows whose image matches the one just shown; only neighbouring
     * repeats are skipped, so for images A, A, B it goes from the first A straight to B. This
     * local all_done is separate from the field and stays true only when no further row exists.
     */
    private void image_test_next_question() {
        Boolean all_done = true;
        while (true) {
            if (question_cursor.moveToNext()) {
                all_done = false;
                image_qcursor_to_variables();
                if (!qimage.equals(prev_qimage)) {
                    images_found++;
                    prev_qimage = qimage;
                    break;
                }
            } else {
                break;
            }
        }
        // With no rows left, the count of distinct images is reported and the screen closes on OK.
        if (all_done) {
            new AlertDialog.Builder(this)
            .setTitle("Image Testing Complete. " + images_found +" images found.")
             .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 finish();
                 }
             }).show();
        } else {
            tv_question.setText(Html.fromHtml(
                    images_found + ". <br>Question Id: " + qid + "<br>Image: " + qimage));
            display_scaled_image(qimage, INITIAL_SIZE);
        }
    }
    
    private void image_qcursor_to_variables() {
        // Reads only the id and image name, which is all the image test display needs.
        int qid_ndx    = question_cursor.getColumnIndex("qid");
        int qimage_ndx  = question_cursor.getColumnIndex("myimage");
        
        qid             = question_cursor.getLong(qid_ndx);
        qimage          = question_cursor.getString(qimage_ndx);
    }
    
// -----
    private void get_first_question(String order_by, Boolean keyword_mode, String keyword_string) {
        // Cleared before the query so that onResume may redraw; only an empty keyword search sets
        // it back to true.
        zero_found = false;
        if (keyword_mode) {
            // The keyword query gets qid when the restored question was already answered and qid
            // minus one otherwise; for example a restored unanswered qid of 42 passes 41, and a
            // fresh start with qid 0 passes -1.
            if (has_answered) {  // Happens when coming back from preferences menu
                question_cursor = db.getKeywordQuestions(keyword_string, qid, my_where_clause);
            } else {
                question_cursor = db.getKeywordQuestions(keyword_string, qid - 1, my_where_clause);
            }
        } else {
            question_cursor = db.getQuestions(order_by, my_where_clause);
        }
        // The cursor now sits on the first row; after a restore that row is not copied, because
        // the fields came from the bundle.
        if (question_cursor.moveToFirst()) { 
            if (!restart_mode) {     // On restart the question was already restored in onCreate
                assign_qcursor_to_variables();
            }

            // An answered question restored after recreation skips the countdown and goes straight
            // to the result; with keep_question_visible the question and answers are rebuilt first
            // so they stay above the result.
            if (has_answered) {      //Happens when coming back from preferences menu
                    if (keep_question_visible) {
                        get_answers();
                        display_question_and_answer();
                    }
                    show_result_dialog_go_to_next(got_it_right);
                    restart_mode = false;
            } else {
            // Have NOT answered yet
            get_answers();
            display_question_and_answer();
            }
        } else {                                   // No questions found
            // Empty result: a keyword search names the search text and sets zero_found so onResume
            // draws nothing; any other query reports that no questions remain.
            String display_str = "";
            if (keyword_mode) {
                display_str = getString(R.string.unfortunately) + " '" + keyword_string + "'";
                zero_found  = true;
            } else {
                display_str = display_str + getString(R.string.nomorequestions);

            }
            new AlertDialog.Builder(this)
            .setTitle(getString(R.string.noquestions))
            .setMessage(display_str)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
            }).show();
        }
    }
    
    // Go to next question
    
    private void go_to_next_question() {
        // Cleared first so onResume, after this point, will not show the old result again.
        has_answered = false;
        
        // Each new question starts with got_it_right false, because onClick only ever sets it to
        // true.
        if (question_cursor.moveToNext()) {
            got_it_right = false;
            assign_qcursor_to_variables();
            get_answers();
            display_question_and_answer();
        } else {
            // Reaching the end of the cursor shows the session score and closes the screen; unlike
            // check_if_done, this path writes no result to the database.
            all_done = true;
            
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(total_correct + total_incorrect + " " + getString(R.string.questionsdone))
            .setMessage(getString(R.string.congrats) + " " + total_correct + " "
                        + getString(R.string.possible) + " " + (total_correct+total_incorrect))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }).show();
        }
    }
    
// -----
    private void assign_qcursor_to_variables() {
            // Column positions are looked up by name on each call, so the query must return these
            // column names.
            int qid_ndx          = question_cursor.getColumnIndex("qid");
            int qimage_ndx       = question_cursor.getColumnIndex("qimage");
            int qtext_ndx        = question_cursor.getColumnIndex("qtext");
            int reftext_ndx      = question_cursor.getColumnIndex("reftext");
            int refimage_ndx     = question_cursor.getColumnIndex("refimage");
            int qtip_ndx         = question_cursor.getColumnIndex("qtip");
            
            // A null or empty image, reference image or tip becomes "None", which every display
            // check compares against; qtext is copied as it is.
            qid = question_cursor.getLong(qid_ndx);
            
            if (question_cursor.isNull(qimage_ndx) || question_cursor.getString(qimage_ndx).length() == 0) {
                qimage = "None";
            } else {
                qimage = question_cursor.getString(qimage_ndx);
            }
            
            qtext = question_cursor.getString(qtext_ndx);
            
            // A null reference text becomes a single space, which the result builder trims to
            // empty and so adds no extra paragraph.
            if (question_cursor.isNull(reftext_ndx)) {
                reftext = " ";
            } else {
                reftext = question_cursor.getString(reftext_ndx);
            }
            if (question_cursor.isNull(refimage_ndx) || question_cursor.getString(refimage_ndx).length() == 0) {
                refimage = "None";
            } else {
                refimage = question_cursor.getString(refimage_ndx);
            }
            if (question_cursor.isNull(qtip_ndx) || question_cursor.getString(qtip_ndx).length() == 0) {
                qtip = "None";
            } else {
                qtip = question_cursor.getString(qtip_ndx);
            }
    }

// -----
    
    private void get_answers() {
        // Reads one random ordering of the current question's answers into the four button slots,
        // with their iscorrect flags and the correct answer text.
        int correct;
        int atext_ndx;
        int aresponse_ndx; 
        int iscorrect_ndx;
        
        Boolean found_it = false;
        thirdanswer = false;
        fourthanswer = false;
        
        // Fetch random answer orders until one contains the correct answer
        while (found_it == false) {
            // Each pass runs the query again. Every question needs a row with iscorrect 1 among
            // the first four rows returned, or this loop does not end. The cursor of the previous
            // pass or question is closed first.
            if (answer_cursor != null) {
                answer_cursor.close();
            }
            answer_cursor = db.getAnswers_random(qid); 
            
            // Only the first four rows are checked, matching the four buttons, so a correct answer
            // sorted fifth or later triggers another query.
            iscorrect_ndx = answer_cursor.getColumnIndex("iscorrect");
            answer_cursor.moveToFirst();
            for (int j = 0; j < 4; j++) {
                if (answer_cursor.getInt(iscorrect_ndx) == 1) {
                    found_it = true;
                    break;
                }
                answer_cursor.moveToNext();
            }
        }              
        // Fills the slots in cursor order; rows three and four are optional and set thirdanswer
        // and fourthanswer, while isCorrect3, isCorrect4 and the third and fourth texts are only
        // assigned when those rows exist.
        if( answer_cursor.moveToFirst()) {
            iscorrect_ndx = answer_cursor.getColumnIndex("iscorrect");
            atext_ndx     = answer_cursor.getColumnIndex("atext");
            aresponse_ndx = answer_cursor.getColumnIndex("aresponse");
            
            atext1 = answer_cursor.getString(atext_ndx);
            correct= answer_cursor.getInt(iscorrect_ndx);
            // If more than one row has iscorrect 1, correct_atext ends up with the last of them.
            isCorrect1 = correct;
            if (correct == 1) {
                correct_atext = atext1;
            }
            if (!answer_cursor.isNull(aresponse_ndx)) {     // first response isn't null
                aresponse1= answer_cursor.getString(aresponse_ndx);
            }
            
            // The second row is read whenever it exists; onFinish of the countdown always shows
            // buttons 1 and 2.
            if (answer_cursor.moveToNext()) { 
                atext2 = answer_cursor.getString(atext_ndx);
                correct= answer_cursor.getInt(iscorrect_ndx);
                isCorrect2 = correct;
                if (correct == 1) {
                    correct_atext = atext2;
                }
                if (!answer_cursor.isNull(aresponse_ndx)) { 
                    aresponse2 = answer_cursor.getString(aresponse_ndx);
                }
            }
            if (answer_cursor.moveToNext()) { 
                thirdanswer = true;
                atext3 = answer_cursor.getString(atext_ndx);
                correct= answer_cursor.getInt(iscorrect_ndx);
                isCorrect3 = correct;
                if (correct == 1) {
                    correct_atext = atext3;

                }
                if (!answer_cursor.isNull(aresponse_ndx)) {
                    aresponse3 = answer_cursor.getString(aresponse_ndx);
                }
            }
            if (answer_cursor.moveToNext()) {
                fourthanswer = true;
                atext4 = answer_cursor.getString(atext_ndx);
                correct= answer_cursor.getInt(iscorrect_ndx);
                isCorrect4 = correct;
                if (correct == 1) {
                    correct_atext = atext4;
                }
                if (!answer_cursor.isNull(aresponse_ndx)) {
                    aresponse4 = answer_cursor.getString(aresponse_ndx);
                }
            }
        }  
    }  
    
    // Normal Q and correct/incorrect sequence
    
    private void display_question_and_answer() {
        // Preferences are read first so wait_seconds, font sizes, animation and sound settings are
        // current for this question.
        get_preferences();
        
        // Extra seconds of delay: 3 when animating plus one per 25 characters of question text,
        // capped at 5; for example animation with 60 characters gives 3 + 2 = 5, and 200
        // characters without animation gives 8, cut to 5.
        int question_length = 0;
        
        iv_correct.setVisibility(View.GONE);
        iv_incorrect.setVisibility(View.GONE);
        
        // Cleared before switch_tv_question so it takes the question branch, which reattaches the
        // answer listeners and resets their colours.
        reftext_on_display = false;
        
        switch_tv_question();
        
        if (do_animation) {
            question_length += 3;
            do_animate();
        } 
        
        // Images are drawn at INITIAL_SIZE first; onFinish may redraw them at FINAL_SIZE.
        if (!"None".equals(qimage)) {
            display_scaled_image(qimage, INITIAL_SIZE);
        } else {
            iv_question.setVisibility(View.GONE);
        }

        // Text of 8 characters or fewer hides the text view; longer text is numbered with the
        // count of answered questions plus one.
        if (qtext.length() > 8) {
            question_length += qtext.length()/25;
            tv_question.setVisibility(View.VISIBLE);
            HtmlSpanner spanner = new HtmlSpanner();
            tv_question.setText(spanner.fromHtml(
                                (total_correct + total_incorrect + 1) + ". " + qtext));
        } else {
            tv_question.setVisibility(View.GONE);
        }
        
        // switch_tv_question has just made all four answers visible; they are hidden again until
        // the countdown ends.
        btn_answer1.setVisibility(View.GONE);
        btn_answer2.setVisibility(View.GONE);
        btn_answer3.setVisibility(View.GONE);
        btn_answer4.setVisibility(View.GONE);
        
        if (question_length > 5) {
            question_length = 5;          // Maximum of 5 seconds delay
        }
        
        // After a restore the delay becomes minus wait_seconds, so the timer length is zero; for
        // example a wait of 3 gives (3 - 3) * 1000 = 0 ms and the answers show at once.
        if (restart_mode) {                // i.e. starting question again from beginning
            question_length = wait_seconds * -1;
            restart_mode = false;
        }
        
        // Ticks every 500 ms; base_text captures the button label set by switch_tv_question when
        // the timer is created, so onFinish can put it back.
        new CountDownTimer((wait_seconds + question_length) * 1000, 500) {
            
            String base_text = "" + btn_cancel.getText();
            int ticks = 0;
            
            public void onTick(long millisUntilDone) {
                // The dash count grows from 1 to 8 and then wraps, so with 500 ms ticks one cycle
                // of the progress display lasts 4 seconds.
                ticks++;
                if (ticks > 8) {
                    ticks = 1;
                }
                String dashes = "";
                for (int i=0; i < ticks; i++) {
                    dashes = dashes + "-";
                }
                btn_cancel.setText(dashes);
              
            }
            public void onFinish() {
                // The image is redrawn at the final size only when there is an image and the two
                // sizes differ.
                if (!"None".equals(qimage) && INITIAL_SIZE != FINAL_SIZE) {
                    display_scaled_image(qimage, FINAL_SIZE);
                }
                btn_answer1.setVisibility(View.VISIBLE);
                btn_answer2.setVisibility(View.VISIBLE);
                
                btn_answer1.setText(Html.fromHtml(atext1));
                btn_answer2.setText(Html.fromHtml(atext2));
                
                // Buttons 3 and 4 stay hidden when the answer cursor had no third or fourth row.
                if (thirdanswer) {
                    btn_answer3.setVisibility(View.VISIBLE);  
                    btn_answer3.setText(Html.fromHtml(atext3));
                } 
                if (fourthanswer) {
                    btn_answer4.setVisibility(View.VISIBLE);  
                    btn_answer4.setText(Html.fromHtml(atext4));
                }
                // Restores the label the dashes replaced.
                btn_cancel.setText(base_text);
            }
         }.start();
    }

    // ------ display correct/incorrect and call show_result()
    
    private void  show_correct_incorrect_and_result() {
        // Shows the tick or the cross at once; the result view follows 800 ms later.
        if (got_it_right) {
            iv_correct.setVisibility(View.VISIBLE);
        } else {
            iv_incorrect.setVisibility(View.VISIBLE);
        }
        
        // The TimerTask runs on a timer thread, so the view changes are posted back with
        // runOnUiThread, because views may only be changed on the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_correct.setVisibility(View.GONE);
                    iv_incorrect.setVisibility(View.GONE);
                    show_result_dialog_go_to_next(got_it_right);
                    }
                });
            }
          }, 800);
    }
    
    public void onPause() {
        super.onPause();
        
    }
    
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and after returning from the preferences screen;
        // an answered question shows its result again with fresh preferences, otherwise a found
        // question is redrawn and a new countdown starts.
        if (has_answered) {
            get_preferences();
            show_result_dialog_go_to_next(got_it_right);
        } else if (!zero_found) {
            display_question_and_answer();
        }
    }
    
    
    // ------
    public void init_display() {
        // Both sizes are parsed from string resources; a value that is not a number throws
        // NumberFormatException.
        String size_string = getString(R.string.question_initial_image_size);
        INITIAL_SIZE = Float.parseFloat(size_string);
        
        size_string = getString(R.string.question_final_image_size);
        FINAL_SIZE = Float.parseFloat(size_string);
        
        // The green colour marks the correct answer in result mode, and the blue colour restores
        // the answers for each new question.
        tv_answer_correct_color = getResources().getColor(R.color.green);
        tv_answer_normal_color  = getResources().getColor(R.color.blue);
        btn_settings.setImageResource(R.drawable.gears);
        
        // get version name from the Manifest

        PackageInfo packageInfo;
        
        try {
            // The version name from the package info is shown in tv_version; a failed lookup is
            // only logged.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
            String version = packageInfo.versionName;
            TextView tv = (TextView) this.findViewById(R.id.tv_version);
            tv.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }
    }
    
    // -----
    
    public void get_preferences() {
        
        // Font scale by screen size class: 1.5 for large, 2 for extra large, 1 for all others.
        float scale = 1;
        
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
             scale = 1.5f;
             break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
             scale = 2f;
             break;
        }

        String my_wait_seconds = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // The wait is stored as a string; blank means the default, and a value that is not a
        // number throws here.
        my_wait_seconds = sharedPreferences.getString("wait_seconds", String.valueOf(DEFAULT_WAIT_TIME));
        if (my_wait_seconds.length() == 0) {
            wait_seconds = DEFAULT_WAIT_TIME;
        } else {
            wait_seconds = Integer.parseInt(my_wait_seconds);
        }
        
        String font_size = "";
        
        // For example a stored 16 on a large screen gives 24, and the cancel button gets (int)(24
        // * 1.2) = 28.
        font_size = sharedPreferences.getString("font_size", String.valueOf(DEFAULT_FONT_SIZE));
        if (font_size.length() == 0) {
            q_a_font_size = (int) (DEFAULT_FONT_SIZE * scale);
        } else {
            q_a_font_size = (int) (Integer.parseInt(font_size) * scale);
        }

        tv_question.setTextSize(q_a_font_size);
        btn_answer1.setTextSize(q_a_font_size);
        btn_answer2.setTextSize(q_a_font_size);
        btn_answer3.setTextSize(q_a_font_size);
        btn_answer4.setTextSize(q_a_font_size);
        tv_reftext.setTextSize(q_a_font_size);
        btn_cancel.setTextSize((int)(q_a_font_size * 1.2));

        // Read here on every call, so it replaces any value restored from the bundle once
        // preferences are loaded.
        keep_question_visible = sharedPreferences.getBoolean("keep_question_visible", false);

        show_quote_preference   = sharedPreferences.getBoolean("show_quote_preference", true);
        
        stop_prompt = sharedPreferences.getBoolean("stop_prompt", true);
        
        do_animation = sharedPreferences.getBoolean("do_animation", false);
        
        // score_sound and my_sounds are only refreshed when sound is on; the code that uses them
        // is also reached only then.
        sound_on = sharedPreferences.getBoolean("sound_on", false);
        if (sound_on) {
            score_sound = sharedPreferences.getBoolean("score_sound", false);
            my_sounds = sharedPreferences.getBoolean("my_sounds", false);
            if (my_sounds) {
                // Tone URIs come from preferences; getRingtone may return null, so the stream type
                // is set only when a ringtone was found.
                String correct_str   = sharedPreferences.getString("correct_tone", "DEFAULT_SOUND");
                correct_rt = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(correct_str)); 
                if (correct_rt != null) {
                    correct_rt.setStreamType(AudioManager.STREAM_MUSIC);
                }
                String incorrect_str   = sharedPreferences.getString("incorrect_tone", "DEFAULT_SOUND");
                incorrect_rt = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(incorrect_str)); 
                if (incorrect_rt != null) {
                    incorrect_rt.setStreamType(AudioManager.STREAM_MUSIC);
                }
            }
        }
    }

    // ------  listener for clicks

    public void onClick(View v)  {
        // Outside image test mode, every tap locks the settings, cancel and report buttons for
        // half a second.
        if (!image_test_mode) {
            disable_buttons_for_a_moment();
        }
        Boolean update_db = false;
        Intent intent;
        
        switch (v.getId()) {
        
            // An answer tap only ever sets got_it_right true when the matching flag is 1; the
            // false case relies on the reset in go_to_next_question.
            case R.id.btn_answer1:
                if (isCorrect1 == 1) {
                    got_it_right = true;
                }
                update_db = true;
                break;
                
            case R.id.btn_answer2:
               if (isCorrect2 == 1) {
                   got_it_right = true;
               }
               update_db = true;
               break;
               
            case R.id.btn_answer3:
                if (isCorrect3 == 1) {
                    got_it_right = true;
                }
                update_db = true;
                break;
                
            case R.id.btn_answer4:
                if (isCorrect4 == 1) {
                    got_it_right = true;
                }
                update_db = true;
                break;
               
            // While a result is shown, this button is Next: the outcome is written with
            // updateQuestion and then check_if_done decides between ending the session and moving
            // on; otherwise it stops the quiz or steps the image test.
            case R.id.btn_cancel:   
               if (reftext_on_display) {
                   reftext_on_display = false;
                   db.updateQuestion(qid, got_it_right);
                   check_if_done();
               } else {
                   if (image_test_mode) {
                       image_test_next_question();
                   } else {
                       if (sound_on) {
                           // Plays the start sound, index 0, on Stop when sound is enabled.
                           play_soundpool(0);
                       }
                       // With stop_prompt the score summary asks first; without it the screen
                       // closes at once without saving a result.
                       if (stop_prompt) {
                           exitDialog();
                       } else {
                           finish();
                       }
                   }
               }
               break;
      
            case R.id.btn_report:
                
                // The menu position maps to the do_email flags: 0 error report, 1 general, 2 new
                // question; 3 is Cancel and does nothing.
                CharSequence options[] = new CharSequence[] {"Report Error (in this question)",
                                                             "General question",
                                                             "Suggest a new Question",
                                                             getResources().getString(R.string.cancel)};
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                
                builder.setTitle("Contact the Developer");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the user clicked on options[which]
                        switch (which) {
                        case 0:
                            do_email(true, false);
                            break;
                        case 1:
                            do_email(false, false);
                            break;
                        case 2:
                            do_email(false, true);
                            break;
                        default:
                            break;
                        }
                    }
                });
                builder.create().show();

                disable_buttons_for_a_moment();
                
                break;
            case R.id.btn_settings:
                // In result mode with a tip, the settings button shows the tip icon and opens the
                // tip; otherwise it opens the preferences screen, and returning from it runs
                // onResume.
                if (!"None".equals(qtip) && reftext_on_display) {
                    memory_popup();
                } else {
                    intent = new Intent(getBaseContext(), PreferenceSelect.class);
                    startActivity(intent);
                }
                break;
            case R.id.show_info:
                show_info();
                break;
        }
        // Set only by the four answer cases; despite the name, the database is written later when
        // Next is tapped.
        if (update_db) {  // must be one of the answer buttons
            
            has_answered = true;
            // The answers take no more taps until switch_tv_question attaches them for the next
            // question, so a second tap before the result shows counts nothing.
            btn_answer1.setOnClickListener(null);
            btn_answer2.setOnClickListener(null);
            btn_answer3.setOnClickListener(null);
            btn_answer4.setOnClickListener(null);
            
            // Both the session totals and the block-of-five totals are counted before the sounds,
            // because play_funky_sound reads the block totals.
            if (got_it_right) {
                total_correct++;
                total_5_correct++;
            } else {
                total_incorrect++;
                total_5_incorrect++;
            }
            
            // Plays the correct or incorrect sound, and the score sound only when score_sound is
            // also on.
            if (sound_on) {
                play_sound(got_it_right);
                if (score_sound) {
                    play_funky_sound(); 
                }
            }
            // Shows the tick or cross, then the result view, with no database write yet.
            show_correct_incorrect_and_result();     
        }
    }
    // ------ Show Info
    public void show_info() {
        
        // A plain information dialog whose button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        
        builder.setTitle(getString(R.string.quesinfohdr));
        
        builder.setMessage(getString(R.string.quesinfomsg));
        
        builder.setPositiveButton(R.string.gotcha, new DialogInterface.OnClickListener() {
        @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, just close the dialog
            }
        });
        builder.create().show();
    }
    
    // ------ Send Email
    public void do_email(Boolean report_flag, Boolean new_question_flag) {
        // Builds an HTML ACTION_SEND to the address from resources; the error report body carries
        // qid, the question text and the correct answer, the suggestion uses a template string,
        // and the general option sends a subject only.
        Intent i = new Intent(Intent.ACTION_SEND); 
        
        i.setData(Uri.parse("mailto:"));
        i.setType("text/html");
        String [] myemaillist = {getString(R.string.my_email_addr)};
        i.putExtra(Intent.EXTRA_EMAIL,myemaillist);
        StringBuilder sb = new StringBuilder();
        if (report_flag) {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + ": " + getString(R.string.error_report)); 
            sb.append("<b>QID</b>: " + qid + "<br/>");
            sb.append("<b>Question</b>: " + qtext + "<br/>");
            sb.append("<b>Correct Answer</b>: " + correct_atext + "<p>");
            sb.append("<hr>");
            sb.append(getString(R.string.enterreportbelow) + "<br>");
            sb.append("<hr>");
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
        } else if (new_question_flag) {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + ": New Question Suggestion");
            i.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(getString(R.string.newquestion)));
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + ": General Question/Suggestion");
        }
        // Sends through a chooser; when no app can handle it, a toast is shown, and if that toast
        // fails, a second toast using the application context is tried.
        try {
            startActivity(Intent.createChooser(i, getString(R.string.sendingmail)));
        }
        catch (ActivityNotFoundException ex) {
            try {
                    Toast.makeText(Question.this, getString(R.string.noemailclient), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                  Toast.makeText(getApplicationContext(), getString(R.string.emailfailed), Toast.LENGTH_SHORT).show();
                  e.printStackTrace();
            }
         } 
        
        return;
   }
    
    public void play_sound(Boolean correct_flag) {
        // With my_sounds the user's ringtones play through SoundBeep, passing "0" for correct and
        // "1" for incorrect; otherwise the pool sounds 1 or 2 play.
        if (my_sounds) {
            SoundBeep sb = new SoundBeep();
            if (correct_flag) {
                sb.execute("0");
            } else {
                sb.execute("1");
            }
        } else {
            if (correct_flag) {
                play_soundpool(1);
            } else {
                play_soundpool(2);
            }
        }
    }
 
    // ------
    
    public void memory_popup(){   
        // Shows the current tip rendered as HTML; only reached when qtip is not "None".
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT); 
        builder.setTitle(getString(R.string.memorytip));
        builder.setMessage(Html.fromHtml(qtip));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, just close the dialog
            }
        });
        builder.create().show();
    }

    // ------
    
    public void show_result_dialog_go_to_next(Boolean got_it_right) {
        
        // Despite the name, no dialog is shown: this builds the HTML for the result and passes it
        // to display_reference, and the parameter hides the field of the same name.
        String complete_reftext = "";
        
        // The percentage is added only from 5 answers on, using integer division; for example 7 of
        // 9 gives 700 / 9 = 77%.
        String Q_string = getString(R.string.score) + " " + total_correct + "/" + (total_correct + total_incorrect);
        if ((total_correct + total_incorrect) >= 5) {
            int percent_correct = (total_correct * 100) / (total_correct + total_incorrect);
            Q_string = Q_string + " (" + percent_correct + "%)";
        }
        
        // Must be set before display_reference so switch_tv_question shows the result layout and
        // display_scaled_image fills iv_reftext.
        reftext_on_display = true;
          
        if (got_it_right) {
            // A blank reference adds only the verdict; otherwise the reference follows in its own
            // paragraph.
            if (reftext.trim().length() == 0) {
                complete_reftext = "<h3>" + Q_string + ".</h3>";
                complete_reftext = complete_reftext + getString(R.string.correct);
            } else {
                complete_reftext = "<h3>" + Q_string + ".</h3>";
                complete_reftext = complete_reftext + "<p>" + getString(R.string.correct) + "<p>" + reftext;
            }
        } else {
            // A wrong answer names the correct answer in bold.
            if (reftext.trim().length() == 0) {
                complete_reftext = "<h3>" + Q_string + ".</h3>";
                complete_reftext = complete_reftext + getString(R.string.incorrect) + " ["
                     + getString(R.string.thecorrectanswer)
                     + " <b>" + correct_atext + "</b>]";
            } else {
                complete_reftext = "<h3>" + Q_string + ".</h3>";
                complete_reftext = complete_reftext + "<p>" + getString(R.string.incorrect) + " ["
                     + getString(R.string.thecorrectanswer)
                     + " <b>" + correct_atext + "</b>]" + "<p>" + reftext;
            }
        }
        
        display_reference(complete_reftext);
   }

// ------
   public void check_if_done() {
       // Ends the session when the answered count reaches limit_questions, or else moves to the
       // next question; with the 999 default this is practically always the move on.
       if ((total_correct + total_incorrect) == limit_questions) {
           all_done = true;
           String done_motto = "";
           
           // For example with a limit of 20: 20 correct is awesome, 16 to 19 (over 15) darn good,
           // 11 to 15 (over 10) not bad, and 10 or fewer needs work.
           if (total_correct == limit_questions) {
               done_motto = done_motto + getString(R.string.awesome);
           } else if (total_correct > limit_questions * .75) {
               done_motto = done_motto + getString(R.string.darngood);
           } else if (total_correct > limit_questions * .5) {
               done_motto = done_motto + getString(R.string.notbad);
           } else {
               done_motto = done_motto + getString(R.string.needsomework);
           }
           // The result is inserted here whatever the count, unlike the exit dialog, which uses
           // MIN_QUESTIONS_TO_SAVE_RESULT.
           db.insertResult(total_correct, total_incorrect);
           new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(total_correct + total_incorrect + " Questions Done")
            .setMessage(done_motto + " "  + getString(R.string.youscored) + " " + (total_correct)
                        + " " + getString(R.string.possible) + " "
                        + (total_correct+total_incorrect))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }).show();
       } else {
           go_to_next_question();
       }
   }
   
   //-------
   
   // Alternative way to Animate getting question
   public void scaleView(View v, float startScaleX, float endScaleX, float startScaleY, float endScaleY) {
       // The pivot is the left edge for X and the bottom edge for Y, so the view grows or shrinks
       // toward those edges over 3 seconds.
       Animation anim = new ScaleAnimation(
               startScaleX, endScaleX,       // Start and end values for the X axis scaling
               startScaleY, endScaleY,       // Start and end values for the Y axis scaling
               Animation.RELATIVE_TO_SELF, 0f,          // Pivot point of X scaling
               Animation.RELATIVE_TO_SELF, 1f);         // Pivot point of Y scaling
               anim.setDuration(3000);                  // duration = 3 seconds
               anim.setRepeatCount(0);                  // animation repeat count
               v.startAnimation(anim);
   }
   
   //-------------
   public void objectAnimation(View v, String propertyName, float start, float end) {
       // Animates a float property such as rotationX or rotationY from start to end over 3
       // seconds, easing in and out.
       ObjectAnimator anim = ObjectAnimator.ofFloat(v, propertyName, start, end);
       anim.setDuration(3000);                          // 3 seconds
       anim.setRepeatCount(0);
       anim.setInterpolator(new AccelerateDecelerateInterpolator());
       anim.start();
   }
 
   //-------------
   
   public void do_animate() {
       // Plays one of eight effects on the question area per call, in a fixed order; the question
       // and the result views both call it, so they take turns through the cycle.
       switch (animation_switch) {
       case 1:
           scaleView(v_question, 0.25f, 1f, 1f, 1f);  // X out from small, Y fixed
           break;
       case 2:
           objectAnimation(v_question, "rotationY", 180, 360);     // Half turn about the Y axis
           break;
       case 3:
           scaleView(v_question, 1f, 1f, 0.5f, 1.0f);  // X fixed, Y out from half
           break;
       case 4:
           objectAnimation(v_question, "rotationX", 180, 360);     // Half turn about the X axis
           break;
       case 5:
           scaleView(v_question, 4f, 1f, 1f, 1f);  // X in from large, Y fixed
           break;
       case 6:
           objectAnimation(v_question, "rotationY", 540, 360);   // Reverse half turn about the Y axis
           break;
       case 7:
           scaleView(v_question, 1f, 1f, 2f, 1f);  // X fixed, Y in from double
           break;
       case 8:
           objectAnimation(v_question, "rotationX", 540, 360);     // Reverse half turn about the X axis
           break;  
       }
       // After effect 8 the cycle starts again at 1.
       if (++animation_switch > 8) {
           animation_switch = 1;
       }
   }

// ------  Display refs (Animate)
   
   public void display_reference(String reference_text) {     
     // reftext_on_display is already true here, so this switches to the result layout.
     switch_tv_question();
      
       if (do_animation) {
           do_animate();
       }
       
       HtmlSpanner spanner = new HtmlSpanner();
       tv_reftext.setText(spanner.fromHtml(reference_text));
       
       // The reference image is drawn into iv_reftext, because reftext_on_display is set.
       if (!"None".equals(refimage)) {
           display_scaled_image(refimage, INITIAL_SIZE);
       } else {
           iv_reftext.setVisibility(View.GONE);
       }
   }
   
   // Code to play a sequence of sound at end of 5 question blocks
   
   public void play_funky_sound() {
       // Pauses the calling thread for 500 ms before the score sound, so it follows the correct or
       // incorrect sound, which uses the same one-stream pool.
       SystemClock.sleep(500);
     // Acts only when the block holds 5 answers.
     if ( ( (total_5_correct+total_5_incorrect)%5) == 0) {
         // Index is 10 * c² / n² in integer maths with n = 5, raised to at least 3; for example 4
         // of 5 gives 160 / 25 = 6, 5 of 5 gives 10, 3 of 5 gives 3, and 2 of 5 gives 1, raised to
         // 3.
         int snd_ndx = ( ( ( total_5_correct * total_5_correct) * 10 )/ ((total_5_correct+total_5_incorrect) * (total_5_correct+total_5_incorrect) ));
         if (snd_ndx < 3) {
             snd_ndx = 3;
         }
         play_soundpool(snd_ndx);  // Play a sound
         
         // Only a perfect block, index 10, offers a quote, and only when that preference is on.
         if (snd_ndx==10 && show_quote_preference) {
             ask_show_quote();
         }
         // Starts a new block of five.
         total_5_correct = 0;
         total_5_incorrect = 0;
     }
   }
   
   // -----------
   
   public void ask_show_quote() {
       // Asks only when both an exclamation row and a quote row are found; the quote is kept in a
       // field for show_quote.
       exclamation_cursor = db.getExclamation();
       if (exclamation_cursor.moveToFirst()) {
           int exclamation_ndx = exclamation_cursor.getColumnIndex("exclamation");
           exclamation = exclamation_cursor.getString(exclamation_ndx) + 
                         " Want a quotation surprise?";
           quote_cursor = db.getQuote();
           if (quote_cursor.moveToFirst()) {
               int quote_ndx = quote_cursor.getColumnIndex("quote");
               quote = quote_cursor.getString(quote_ndx);
               
               AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
               builder.setTitle(getResources().getString(R.string.wonaquote));
               builder.setMessage(exclamation);
               builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {               
               @Override
                   public void onClick(DialogInterface dialog, int which) {
                       show_quote();
                   }
               });
              
               builder.setNegativeButton(getResources().getString(R.string.nothanks), new DialogInterface.OnClickListener() {  
               @Override
                   public void onClick(DialogInterface dialog, int which) {
        
                  }
               });  
               builder.create().show();
           }
       }
   }
   
   // -------
   
   private void show_quote() {
       
       // Shows the stored quote with no title.
       new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
       .setTitle(null)
       .setMessage(quote)
       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
           show_quote = false;
           }
       }).show();
   }
  
    /**
     * Switches between the result layout and the question layout, depending on reftext_on_display.
     */
    public void switch_tv_question() {
        if (reftext_on_display) {
            tv_reftext.setVisibility(View.VISIBLE);
            iv_reftext.setVisibility(View.VISIBLE);
            
            btn_report.setVisibility(View.VISIBLE);
            
            btn_settings.setVisibility(View.GONE);
            
            // With keep_question_visible, the question stays on screen: the view scrolls to the
            // reference, the answers stop taking taps and the first answer with iscorrect 1 turns
            // green, with button 4 as the fallback.
            if (keep_question_visible) {
                scrollToReference();
                btn_answer1.setOnClickListener(null);
                btn_answer2.setOnClickListener(null);
                btn_answer3.setOnClickListener(null);
                btn_answer4.setOnClickListener(null);
                
                if (isCorrect1 == 1) {
                    btn_answer1.setTextColor(tv_answer_correct_color);                   
                } else if (isCorrect2 == 1) {
                    btn_answer2.setTextColor(tv_answer_correct_color);  
                } else if (isCorrect3 == 1) {
                    btn_answer3.setTextColor(tv_answer_correct_color);  
                } else {
                    btn_answer4.setTextColor(tv_answer_correct_color);  
                }
            } else {
                // Otherwise the question and all answers are hidden, leaving only the reference.
                btn_answer1.setVisibility(View.GONE);
                btn_answer2.setVisibility(View.GONE);
                btn_answer3.setVisibility(View.GONE);
                btn_answer4.setVisibility(View.GONE);
                tv_question.setVisibility(View.GONE);
                iv_question.setVisibility(View.GONE);
            }
            // The cancel button now reads Next, matching its role in onClick.
            btn_cancel.setText(getString(R.string.next));
            
            // A question with a tip swaps the settings icon for the tip icon; clearing it with 0
            // first makes the new image load again.
            if (!"None".equals(qtip)) {
                btn_settings.setImageResource(0);
                btn_settings.setImageResource(R.drawable.tip);
                btn_settings.setVisibility(View.VISIBLE);
            }
            
        } else {
            // Question layout: all four answers are shown, coloured blue and listening again;
            // display_question_and_answer hides them again until the countdown ends.
            btn_answer1.setVisibility(View.VISIBLE);
            btn_answer2.setVisibility(View.VISIBLE);
            btn_answer3.setVisibility(View.VISIBLE);
            btn_answer4.setVisibility(View.VISIBLE);
            
            btn_answer1.setTextColor(tv_answer_normal_color);
            btn_answer2.setTextColor(tv_answer_normal_color);
            btn_answer3.setTextColor(tv_answer_normal_color);
            btn_answer4.setTextColor(tv_answer_normal_color);
            
            btn_answer1.setOnClickListener(this);
            btn_answer2.setOnClickListener(this);
            btn_answer3.setOnClickListener(this);
            btn_answer4.setOnClickListener(this);
            
            tv_question.setVisibility(View.VISIBLE);
            iv_question.setVisibility(View.VISIBLE);
            tv_reftext.setVisibility(View.GONE);
            iv_reftext.setVisibility(View.GONE);
            // The cancel button reads Stop while a question is open.
            btn_cancel.setText(getString(R.string.stop)); 
            btn_settings.setImageResource(R.drawable.gears);
            
            btn_report.setVisibility(View.GONE);
            btn_settings.setVisibility(View.VISIBLE);
        }
    }
    
    private final void scrollToReference() {
        // Posted so the scroll runs after the pending layout pass, when tv_reftext has its final
        // top; the view scrolls to 150 pixels below that top.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scroll_question.smoothScrollTo(0,tv_reftext.getTop() + 150);
            }
        });
    }

    // Disable the control buttons for half a second
    
    public void disable_buttons_for_a_moment() {
        // Only the control buttons are locked; the answer buttons are guarded by removing their
        // listeners in onClick.
        btn_settings.setEnabled(false);
        btn_cancel.setEnabled(false);
        btn_report.setEnabled(false);
        // The timer thread posts the re-enable to the UI thread after 500 ms.
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_settings.setEnabled(true);
                        btn_cancel.setEnabled(true);
                        btn_report.setEnabled(true);
                        
                    }
                });
            }
         }, 500);
    }
    
    // Scale up or down a bitmap image
    
    //------
    
    private void display_scaled_image(String image_filename, float pct) {
            // reftext_on_display picks the target: the reference image view in result mode, the
            // question image view otherwise.
            if (reftext_on_display) {
                iv_reftext.setVisibility(View.VISIBLE);
            } else {
                iv_question.setVisibility(View.VISIBLE);
            }
            
            String image_name = "drawable/" + image_filename;
            // Looks up the image as a drawable resource by name; 0 means there is no such
            // resource, and a notice is shown instead.
            int img = getResources().getIdentifier(image_name, null, getPackageName());
            
            if (img == 0) {
                new AlertDialog.Builder(this)
                .setTitle("Oops. Image Error")
                .setMessage("Error while displaying : '" + image_filename
                            + "'. If possible, please report this to the author. Thanks.")
                 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                      // Do nothing, just close the dialog
                     }
                 }).show();
            } else {
            
            // The drawable is cast to BitmapDrawable, so the resource must be a bitmap image.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(img)).getBitmap();

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Screen width in pixels, used as the base for the scale.
            int width  = size.x;
    
            int bm_width  = bitmap.getWidth();
            int bm_height = bitmap.getHeight();
    
            // same scale on both axes, so the image takes pct of the screen width
            float scale = width * pct / bm_width;

            // create a matrix object
            Matrix matrix = new Matrix();
    
            // apply the scale to the matrix
            matrix.postScale(scale, scale);

            // Create the scaled bitmap
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bm_width, bm_height, matrix, true);
    
            // Get the resized bitmap width and height
            int resizedWidth = resizedBitmap.getWidth();
            // For example a 1080-pixel screen, pct 0.9 and a 600-pixel-wide bitmap give scale
            // 1.62, so the image becomes 972 pixels wide with its height scaled the same.
            int resizedHeight = resizedBitmap.getHeight();
    
            // convert to drawable and set
            BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
    
            // The view's layout size is set to the scaled bitmap so the view fits it exactly; the
            // view must sit in a LinearLayout for this cast to work.
            if (reftext_on_display) {
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)iv_reftext.getLayoutParams();
                params.width  = resizedWidth;
                params.height = resizedHeight;
        
                iv_reftext.setLayoutParams(params);
                iv_reftext.setImageDrawable(bmd);
                // A zoom helper is attached only when the allow_zoom resource is 1.
                if (Integer.parseInt(getString(R.string.allow_zoom)) == 1) {
                    mAttacher = new PhotoViewAttacher(iv_reftext);
                }
            } else {
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)iv_question.getLayoutParams();
                params.width  = resizedWidth;
                params.height = resizedHeight;
        
                iv_question.setLayoutParams(params);
                iv_question.setImageDrawable(bmd);
                if (Integer.parseInt(getString(R.string.allow_zoom)) == 1) {
                    mAttacher = new PhotoViewAttacher(iv_question);
                }
            }
        }  
    }
    
    // -----
    
    @Override
    public void onBackPressed() {
        // Back always opens the exit dialog, whatever stop_prompt says.
        exitDialog();
    }
        
    private void exitDialog() {     // Ask user if wants to exit
        
        // Shows the session score with a percentage from 10 answers on; below that, it adds a note
        // that the result will not be saved.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            
        builder.setTitle(getResources().getString(R.string.stopquiz));
            
        String msg_string = "";
        
        msg_string  = getString(R.string.score) + " " + total_correct + "/" + (total_correct + total_incorrect);
            
        if ((total_correct + total_incorrect) >= MIN_QUESTIONS_TO_SAVE_RESULT) {    //Save is available
            int percent_correct = (total_correct * 100) / (total_correct + total_incorrect);
            msg_string  = msg_string + " (" + percent_correct + "%)";
        } else {
            msg_string  = msg_string + "\n\n[" + getResources().getString(R.string.resultnotsaved) + " " + MIN_QUESTIONS_TO_SAVE_RESULT + ".]";
        }
            
        long yourovcorrect   = 0;
        long yourovincorrect = 0;
           
        // Overall figures are the stored totals plus this session; for example stored 80 and 20
        // plus a session of 6 and 4 give 86/110 (78%).
        Cursor cur = db.getOverallResults();
            
        if (cur.moveToFirst()) {
            int ovcorrect_ndx   = cur.getColumnIndex("correctknt");
            int ovincorrect_ndx = cur.getColumnIndex("incorrectknt");
            yourovcorrect   = cur.getLong(ovcorrect_ndx) + total_correct;
            yourovincorrect = cur.getLong(ovincorrect_ndx) + total_incorrect;
        }
        // Closed right after reading, because this cursor is local to the dialog.
        cur.close();
            
        // The overall line appears only when the combined correct count is above zero.
        if (yourovcorrect > 0) {
            long total_questions = yourovcorrect + yourovincorrect;
            long ovpercent = (yourovcorrect * 100) / total_questions;
            msg_string = msg_string + "\n\n" + (getString(R.string.youroverallscore) + " " + yourovcorrect + "/" + total_questions + "  (" + ovpercent + "%)");
        }
            
           msg_string = msg_string + "\n\n" + getResources().getString(R.string.endareyousure);
        
           builder.setMessage(msg_string);
            
           // Confirming saves the result if enough questions were answered and then closes the
           // screen.
           builder.setPositiveButton(getResources().getString(R.string.okdone), new DialogInterface.OnClickListener() {        
           @Override
              public void onClick(DialogInterface dialog, int which) {
                 save_result_and_finish();
               }
           });
            
           builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {        
           @Override
              public void onClick(DialogInterface dialog, int which) {
                 // Do Nothing
              }
           });     
        
           builder.create().show();
    }
    
    private void save_result_and_finish() {
        // Saves only from MIN_QUESTIONS_TO_SAVE_RESULT answers on, then closes either way.
        if ((total_correct + total_incorrect) >= MIN_QUESTIONS_TO_SAVE_RESULT) {    //Save is available
            db.insertResult(total_correct, total_incorrect);
        }
        finish();
    }
    
    //------
    
    // separate task for playing sound; allow user to continue Q and A
    private class SoundBeep extends AsyncTask<String, String, String> {
        /**
         * Plays a ringtone on a background thread for NOTIFICATION_TIME and then stops it, so the
         * quiz is not held up; "0" plays the correct tone and "1" the incorrect tone.
         */
        @Override
        protected String doInBackground(String... param) {
            // Any exception, such as a missing ringtone or bad input, is printed, and the task
            // still returns normally.
            try {
                int        correct_int = Integer.parseInt(param[0]);
                switch (correct_int) {
                case 0:
                 correct_rt.play();
                 Thread.sleep(NOTIFICATION_TIME); 
                 correct_rt.stop();
                 break;
                case 1:
                 incorrect_rt.play();
                 Thread.sleep(NOTIFICATION_TIME);
                 incorrect_rt.stop();
                 break;
                }
                } catch (InterruptedException ex) {
                  ex.printStackTrace();
                } catch (Exception e) {
                  e.printStackTrace();
                }
         return "Done";
        }
    
        /**
         * The callbacks on the UI thread do nothing; all the work happens in doInBackground.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... params) {
        }
        @Override
        protected void onPostExecute(String result) {
        }    
    }
    
 }
