/*
 * Shows a quiz start screen that lists up to five modules read from the database, each as a button
 * labelled with its count and paired with a checkbox, and launches the quiz activity with a SQL
 * filter built from the checked modules. onCreate finds the views, sets listeners, opens
 * DBAdapter, reads the sound preference, loads sounds and then calls display_modules to fill the
 * rows. With exactly one module it starts the quiz at once and finishes itself. Tapping a module
 * button toggles its checkbox, and every click or check change can play the first sound and
 * relabels the start button. The start button sends either "1=1" or the OR-ed LIKE clause from
 * create_where_clause, plus a comma-separated list of module names, as extras.
 */
package rudy.dvmquiz1.biochem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

public class Master extends Activity implements View.OnClickListener,
                                                CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onCreate from the application context, and start_quiz builds the quiz activity's
	 * class name from it, so start_quiz must not run before onCreate has set it.
	 */
	public static String PACKAGE_NAME;
	
	protected TextView tv_title;
	protected TextView tv_title2;
	protected TextView tv_title3;
	protected TextView tv_modules;
	protected TextView tv_spacer1;
	protected TextView tv_spacer2;
	protected TextView tv_spacer3;
	protected TextView tv_bottom_spacer1;
	protected TextView tv_bottom_spacer2;
	protected Button btn_1;
	protected Button btn_2;
	protected Button btn_3;
	protected Button btn_4;
	protected Button btn_5;
	protected CheckBox checkbox1;
	protected CheckBox checkbox2;
	protected CheckBox checkbox3;
	protected CheckBox checkbox4;
	protected CheckBox checkbox5;
	protected Button btn_all;
	protected ImageButton show_info;
	/**
	 * SQL condition passed to the quiz activity: "1=1" matches every row, otherwise it holds the
	 * parenthesised LIKE clause built by create_where_clause.
	 */
	private  String my_where_clause;
	/**
	 * Comma-separated names of the selected modules, or empty when all questions are used.
	 */
	private String my_modules;
	private DBAdapter db; 
	private Cursor module_cursor;
	/**
	 * Number of checked boxes, reset to zero and recounted on each call to create_where_clause.
	 */
	private int modules_selected;
	protected ImageButton btn_settings;
	protected TextView tv_version;
	private SoundPool soundPool;
	/**
	 * Sample IDs returned by SoundPool.load in load_sounds: index 0 is the start sound, 1 is
	 * correct and 2 is incorrect. Only index 0 is played in this class.
	 */
	private int [] soundID = {0,0,0}; 
	/**
	 * Read only once, in onCreate, so a change made in the settings screen takes effect here only
	 * after the activity is created again.
	 */
	Boolean sound_on;
	
	//Module text/keywords
	protected String module1_str;
	/**
	 * Each moduleN_str is the name shown on button N, and moduleN_keyword is the text matched with
	 * LIKE against qtext when checkbox N is checked. Both stay null for rows the cursor never
	 * reached.
	 */
	protected String module1_keyword;
	protected String module2_str;
	protected String module2_keyword;
	protected String module3_str;
	protected String module3_keyword;
	protected String module4_str;
	protected String module4_keyword;
	protected String module5_str;
	protected String module5_keyword;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master);
        
        //Get package name
        PACKAGE_NAME= getApplicationContext().getPackageName();
        
        //Wire layout to program
        connect_interface();
        // Listeners are attached to the views found by connect_interface, so that call must come
        // first or these calls would act on null fields.
        set_up_listeners();
        
        //Adjust some text to fit, long titles get a smaller font
        if (tv_title2.getText().length()>26) {
        	// getTextSize returns pixels, and dividing by scaledDensity converts them to sp, the
        	// unit setTextSize(float) uses by default. The result is then cut to 75 percent and
        	// truncated to an int. Example: 24 px at a scaledDensity of 1.5 is 16 sp, and 0.75 ×
        	// 16 gives 12.
        	tv_title2.setTextSize( (int) (.75 * (tv_title2.getTextSize()/getResources().getDisplayMetrics().scaledDensity)));
        } 
        
        //Create or open Database. Note: db_name & db_version set up in strings.xml
        db = new DBAdapter(this, getString(R.string.dbadapter_db_name), Integer.parseInt(getString(R.string.dbadapter_db_version)));    
        // Opened here and closed in onDestroy. display_modules and the title counts below need it
        // open.
        db.open();
        
        // Get number of questions/words in database
        // where clause of 1=1 is true for all rows.
        tv_title3.setText(db.getQuestionCount("1=1") + " " + getString(R.string.questions) + ", " +
        		db.getImageCount("1=1") + " " + getString(R.string.images));
        
        
		//Set default preference, preserve current settings
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		//Get user settings into variables
		Context context = getApplicationContext();
		// Falls back to false when the key is missing. setDefaultValues above, called with
		// readAgain false, writes the XML defaults only the first time, so values the user already
		// chose are kept.
		sound_on = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound_on", false);
			
		//Display current version #
		try {
			String appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView tv_version= (TextView) findViewById(R.id.tv_version);
            tv_version.setText(appVer);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version view keeps its text from the layout.
			Log.e("tag", e.getMessage());			
		}
				
		//Set up sound pool: number of streams, android_stream_type, sourceQuality
		soundPool  = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		load_sounds();
		
		// Makes the hardware volume keys adjust the music stream, which is the stream the pool
		// plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Every module row is hidden first, and display_modules shows only the rows the cursor
		// fills.
		hide_module_buttons();
		int mod_cnt = display_modules();
		
		// With zero modules, display_modules has already shown the exit dialog. No quiz starts
		// here, and the label below reads 0.
		if (mod_cnt == 1) {
			//Only one module, so start the quiz right away
			my_modules = module1_str;
			my_where_clause = "1=1";  //all records
			// true finishes this screen, so pressing back in the quiz does not return to a list
			// with only one entry.
			start_quiz(true);  //true = finish() after starting quiz
		}
		
		tv_modules.setText(mod_cnt + " " + getString(R.string.modulesfound));
	} 

	public void connect_interface() {
		tv_title = (TextView) findViewById (R.id.tv_title);
		tv_title2 = (TextView) findViewById (R.id.tv_title2);
		tv_title3 = (TextView) findViewById (R.id.tv_title3);
		tv_modules = (TextView) findViewById (R.id.tv_modules);
		tv_spacer1 = (TextView) findViewById (R.id.tv_spacer1);
		tv_spacer2 = (TextView) findViewById (R.id.tv_spacer2);
		tv_spacer3 = (TextView) findViewById (R.id.tv_spacer3);
		tv_bottom_spacer1 = (TextView) findViewById (R.id.tv_bottom_spacer1);
		tv_bottom_spacer2 = (TextView) findViewById (R.id.tv_bottom_spacer2);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);
		btn_4 = (Button) findViewById(R.id.btn_4);
		btn_5 = (Button) findViewById(R.id.btn_5);
		checkbox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkbox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkbox5 = (CheckBox) findViewById(R.id.checkBox5);
		btn_all = (Button) findViewById(R.id.btn_all);
		show_info = (ImageButton) findViewById(R.id.show_info);
		btn_settings = (ImageButton) findViewById (R.id.btn_settings);
    }
	
	public void set_up_listeners() {
		btn_all.setOnClickListener(this);
		show_info.setOnClickListener(this);
		btn_settings.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		checkbox1.setOnCheckedChangeListener(this);
    	checkbox2.setOnCheckedChangeListener(this);
    	checkbox3.setOnCheckedChangeListener(this);
    	checkbox4.setOnCheckedChangeListener(this);
    	checkbox5.setOnCheckedChangeListener(this);
	}
	
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean b) {
    	// Also runs when onClick toggles a box through setChecked, because setChecked fires this
    	// listener.
    	if (sound_on) {play_soundpool(0);}
    	set_start_btn_text();
	}
        
    private void set_start_btn_text() {
    	//Set text for Start button depending on checkbox selection criteria
		if (check_one_checked()) {
			btn_all.setText("Start (selected)");
		} else {
			btn_all.setText("Start (all)");
		}
    }
    
	/**
	 * Returns a boxed Boolean, which callers unbox in their if tests.
	 */
	private Boolean check_one_checked() {
		//Returns true if at least one checkbox is checked
		Boolean b = false;
		if ((checkbox1.isChecked()) || (checkbox2.isChecked()) || (checkbox3.isChecked()) || 
				(checkbox4.isChecked()) || (checkbox5.isChecked())) {
			b = true;
		}
		return(b);
	}

	/**
	 * my_where_clause and my_modules must be set before this call; a null my_modules makes
	 * length() throw.
	 */
	public void start_quiz(Boolean finish_master) {
		
		Intent myIntent = new Intent();
		// The target class is the package name plus ".DVMQuiz", for example "<package>.DVMQuiz".
		myIntent.setClassName(PACKAGE_NAME, PACKAGE_NAME + ".DVMQuiz");
		myIntent.putExtra("my_where_clause", my_where_clause);
		if (my_modules.length()>0) {
			myIntent.putExtra("my_modules", my_modules);
		} else {
			myIntent.putExtra("my_modules", "");
		}
		startActivity(myIntent);
		if (finish_master) {finish();}
	}
	
	public void hide_module_buttons() {
		//Hide module buttons & checkboxes
		btn_1.setVisibility(View.GONE);
		checkbox1.setVisibility(View.GONE);
		btn_2.setVisibility(View.GONE);
		checkbox2.setVisibility(View.GONE);
		btn_3.setVisibility(View.GONE);
		checkbox3.setVisibility(View.GONE);
		btn_4.setVisibility(View.GONE);
		checkbox4.setVisibility(View.GONE);
		btn_5.setVisibility(View.GONE);
		checkbox5.setVisibility(View.GONE);
	}
	
	/**
	 * Reads at most five cursor rows, each needing the columns module, my_count and query_string;
	 * rows after the fifth are ignored. Returns the number of rows shown, from 0 to 5. All spacers
	 * are shown first and hidden as rows fill: three rows hide tv_spacer1 and tv_bottom_spacer1,
	 * four also hide tv_spacer2, and five also hide tv_spacer3 and tv_bottom_spacer2.
	 */
	public int display_modules() {
		//Display text and checkboxes until modules run out
		
		int module_count = 0;
		
		//Show all spacers
		tv_spacer1.setVisibility(View.VISIBLE);
		tv_spacer2.setVisibility(View.VISIBLE);
		tv_spacer3.setVisibility(View.VISIBLE);
		tv_bottom_spacer1.setVisibility(View.VISIBLE);
		tv_bottom_spacer2.setVisibility(View.VISIBLE);
		
		module_cursor = db.getModules();
		if (module_cursor.moveToFirst()){
			module_count = 1;
			//GET FIRST MODULE INFORMATION
			module1_str = module_cursor.getString(module_cursor.getColumnIndex("module"));
			btn_1.setText(module1_str + " [" + module_cursor.getString(module_cursor.getColumnIndex("my_count")) + "]");
			module1_keyword = module_cursor.getString(module_cursor.getColumnIndex("query_string"));
			//GET FIRST MODULE INFORMATION
			
			//DISPLAY FIRST MODULE
			btn_1.setVisibility(View.VISIBLE);
			checkbox1.setVisibility(View.VISIBLE);
			//DISPLAY FIRST MODULE
		}
		else {
			// show() does not block, so the method goes on. On the empty cursor, moveToNext
			// returns false and 0 is returned, and finish only runs when the user presses the
			// button.
			new AlertDialog.Builder(this)
	        .setTitle("Dang! No Modules Found.")
	        .setMessage("Gosh, darn. Cannot continue without any modules. Exiting.")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) { 
	            finish();                
	        }
	        })
	        .show();
		}
		
		// The checks are nested, so a row is read only if every earlier row existed, and
		// module_count grows by one per row.
		if (module_cursor.moveToNext()){
			//GET SECOND MODULE INFORMATION
			module_count=module_count+1;
			module2_str = module_cursor.getString(module_cursor.getColumnIndex("module"));
			btn_2.setText(module2_str + " [" + module_cursor.getString(module_cursor.getColumnIndex("my_count")) + "]");
			module2_keyword = module_cursor.getString(module_cursor.getColumnIndex("query_string"));
			//GET SECOND MODULE INFORMATION
			
			//DISPLAY SECOND MODULE
			btn_2.setVisibility(View.VISIBLE);
			checkbox2.setVisibility(View.VISIBLE);
			//DISPLAY SECOND MODULE
			
			if (module_cursor.moveToNext()){
				//GET THIRD MODULE INFORMATION
				module_count=module_count+1;
				module3_str = module_cursor.getString(module_cursor.getColumnIndex("module"));
				btn_3.setText(module3_str + " [" + module_cursor.getString(module_cursor.getColumnIndex("my_count")) + "]");
				module3_keyword = module_cursor.getString(module_cursor.getColumnIndex("query_string"));
				//GET THIRD MODULE INFORMATION
					
					//DISPLAY THIRD MODULE
				btn_3.setVisibility(View.VISIBLE);
				checkbox3.setVisibility(View.VISIBLE);
				//DISPLAY THIRD MODULE
				tv_spacer1.setVisibility(View.GONE);
				tv_bottom_spacer1.setVisibility(View.GONE);
				
				if (module_cursor.moveToNext()){
					//GET FOURTH MODULE INFORMATION
					module_count=module_count+1;
					module4_str = module_cursor.getString(module_cursor.getColumnIndex("module"));
					btn_4.setText(module4_str + " [" + module_cursor.getString(module_cursor.getColumnIndex("my_count")) + "]");
					module4_keyword = module_cursor.getString(module_cursor.getColumnIndex("query_string"));
					//GET FOURTH MODULE INFORMATION
					
					//DISPLAY FOURTH MODULE
					btn_4.setVisibility(View.VISIBLE);
					checkbox4.setVisibility(View.VISIBLE);
					//DISPLAY FOURTH MODULE
					tv_spacer2.setVisibility(View.GONE);

						if (module_cursor.moveToNext()){
							//GET FIFTH MODULE INFORMATION
							module_count=module_count+1;
							module5_str = module_cursor.getString(module_cursor.getColumnIndex("module"));
							btn_5.setText(module5_str + " [" + module_cursor.getString(module_cursor.getColumnIndex("my_count")) + "]");
							module5_keyword = module_cursor.getString(module_cursor.getColumnIndex("query_string"));
							//GET FIFTH MODULE INFORMATION
							
							//DISPLAY FIFTH MODULE
							btn_5.setVisibility(View.VISIBLE);
							checkbox5.setVisibility(View.VISIBLE);
							//DISPLAY FIFTH MODULE
							tv_spacer3.setVisibility(View.GONE);
							tv_bottom_spacer2.setVisibility(View.GONE);
						}
				}
			}
		}
		// Closed here after the needed values are copied into fields, so nothing else reads this
		// cursor.
		module_cursor.close();
		
		return(module_count);
		
	}

	@Override
	public void onDestroy() {
		// Closed before super.onDestroy, pairing with the open and the pool in onCreate.
		db.close();
		soundPool.release();
		super.onDestroy();
	}
	
    /**
     * Called only when at least one box is checked. The first checked box opens "(" and each later
     * one appends " OR ...". The final ")" closes the clause. Example: boxes 1 and 3 checked with
     * keywords "enzyme" and "lipid" give (qtext LIKE "%enzyme%" OR qtext LIKE "%lipid%") and the
     * name list "module1, module3".
     */
    public void create_where_clause() {
    	//Create where clause based on checked boxes
    	my_where_clause = "";
    	my_modules = "";
    	modules_selected = 0;
    	
    	if (checkbox1.isChecked()) {
    		modules_selected += 1;
    		my_where_clause = "(qtext LIKE \"%" + module1_keyword + "%\"";
    		my_modules = module1_str;
    	}
    	if (checkbox2.isChecked()) {
    		modules_selected += 1;
    		if (my_where_clause.length()>0) {
    			my_where_clause += " OR qtext LIKE \"%" + module2_keyword + "%\"";
    			my_modules += ", " + module2_str;
    		} else {
    			my_where_clause = "(qtext LIKE \"%" + module2_keyword + "%\"";
    			my_modules = module2_str;
    		}
    	}
    	if (checkbox3.isChecked()) {
    		modules_selected += 1;
    		if (my_where_clause.length()>0) {
    			my_where_clause += " OR qtext LIKE \"%" + module3_keyword + "%\"";
    			my_modules += ", " + module3_str;
    		} else {
    			my_where_clause = "(qtext LIKE \"%" + module3_keyword + "%\"";
    			my_modules = module3_str;
    		}
    	}
    	if (checkbox4.isChecked()) {
    		modules_selected += 1;
    		if (my_where_clause.length()>0) {
    			my_where_clause += " OR qtext LIKE \"%" + module4_keyword + "%\"";
    			if (modules_selected < 4) {my_modules += ", " + module4_str;}
    		} else {
    			my_where_clause = "(qtext LIKE \"%" + module4_keyword + "%\"";
    			my_modules = module4_str;
    		}
    	}
    	if (checkbox5.isChecked()) {
    		modules_selected += 1;
    		if (my_where_clause.length()>0) {
    			my_where_clause += " OR qtext LIKE \"%" + module5_keyword + "%\"";
    			if (modules_selected < 4) {my_modules += ", " + module5_str;}
    		} else {
    			my_where_clause = "(qtext LIKE \"%" + module5_keyword + "%\"";
    			my_modules = module5_str;
    		}
    	}
    	
    	//Close all where clause criteria
    	my_where_clause += ")";
    	        
    }

    @Override
	public void onClick(View v) {

		// After the switch, the sound and the start-button relabel run for every click, including
		// settings and info.
		switch (v.getId()) {
		case R.id.btn_settings:
			startActivity(new Intent(getBaseContext(), PreferenceSelect.class));
			break;
		case R.id.btn_all:
			// With nothing checked, the quiz gets every row through "1=1" and an empty module
			// list.
			if (check_one_checked()) {
				create_where_clause();
			}
			else {
				my_where_clause="1=1";
				my_modules = "";
			}
			// false keeps this screen on the back stack so the user can return and change the
			// selection.
			start_quiz(false);
			break;
		case R.id.btn_1:
			if (checkbox1.isChecked()) {
				checkbox1.setChecked(false);
			}
			else {
				checkbox1.setChecked(true);
			}
			break;
		case R.id.btn_2:
			if (checkbox2.isChecked()) {
				checkbox2.setChecked(false);
			}
			else {
				checkbox2.setChecked(true);
			}
			break;
		case R.id.btn_3:
			if (checkbox3.isChecked()) {
				checkbox3.setChecked(false);
			}
			else {
				checkbox3.setChecked(true);
			}
			break;
		case R.id.btn_4:
			if (checkbox4.isChecked()) {
				checkbox4.setChecked(false);
			}
			else {
				checkbox4.setChecked(true);
			}
			break;
		case R.id.btn_5:
			if (checkbox5.isChecked()) {
				checkbox5.setChecked(false);
			}
			else {
				checkbox5.setChecked(true);
			}
			break;

		case R.id.show_info:
			show_info();
			break;
		}
		
		if (sound_on) {play_soundpool(0);}
		set_start_btn_text();

	}  
 
    /**
     * Builds a light-themed dialog from string resources. Its single button does nothing itself,
     * so the dialog just closes.
     */
    public void show_info() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(this.getString(R.string.masterinfohdr));
        builder.setMessage(getString(R.string.masterinfomsg));
        builder.setPositiveButton(R.string.gotcha, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	//Just close the dialog
            }
        });
        AlertDialog alert = builder.create();
        alert.show();        
    }
    private void load_sounds() {
    	soundID[0] = soundPool.load(this, R.raw.start,1);
    	soundID[1] = soundPool.load(this, R.raw.correct,1);
    	soundID[2] = soundPool.load(this, R.raw.incorrect,1);
    }
    
    /**
     * Volume is the ring stream's current level divided by its maximum, used for both channels
     * while the sound plays on the music stream. Example: ring level 5 of 7 gives about 0.714. The
     * call plays once at normal rate with priority 1.
     */
    public void play_soundpool(int which_sound) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        float volume = streamVolumeCurrent / streamVolumeMax;
        int priority = 1;
        int loop = 0; //0=no loop; -1=forever
        float sound_rate = 1;  // 1.0 = normal rate
        soundPool.play(soundID[which_sound], volume, volume, priority, loop, sound_rate);
    }
}
