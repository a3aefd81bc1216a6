/*
 * Shows stored quiz results as a list ordered by descending rid, and lets the user leave or wipe
 * that history. onCreate wires the two buttons and calls showData, which opens a DBAdapter, turns
 * each result row into a formatted line and binds the lines to the list. Delete-all asks for
 * confirmation first; on yes, del_history clears the results and the activity finishes.
 */
package rudy.dvmquiz1.biochem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

public class showResult extends ListActivity implements View.OnClickListener {
	
	public String order_by;
	Button done, del_all, sort_descr;
	Button send_email;
	private int MAX_DB_ROWS = 100;
	
	StringBuilder sb_email = new StringBuilder();
	protected int button_color = Color.LTGRAY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        done = (Button) findViewById(R.id.btn_done);
        del_all = (Button) findViewById(R.id.btn_del_all);

        done.setBackgroundColor(button_color);
        del_all.setBackgroundColor(button_color);

		done.setOnClickListener(this);
		del_all.setOnClickListener(this);   		
   		
    	// Handed unchanged to getResults as the sort order for the query.
    	order_by = "rid DESC";
   		showData(order_by);
    }
 
    public void onClick(View v) {
    	switch (v.getId()) {
    	case (R.id.btn_done):
	        Intent startIntent = new Intent();
	        // The result is set before finish so the calling activity receives RESULT_OK with an
	        // empty Intent.
	        this.setResult(RESULT_OK, startIntent);
	        finish();
	        break;

    	case (R.id.btn_del_all):
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.deletehistory));
			builder.setMessage(this.getString(R.string.areyousure));
			builder.setPositiveButton(this.getString(R.string.yesdelete), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deleting happens before finish, so the history is already cleared
							// when the previous screen resumes.
							del_history();
							finish();
					    }
					});
			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(this.getString(R.string.cancel), null);
			builder.create().show();
			break; 
    	}
	}

	public void del_history(){
		DBAdapter myDbAdapter;
		// The version resource must parse as an int, or parseInt throws NumberFormatException
		// before the database is opened.
		myDbAdapter = new DBAdapter(this,getString(R.string.dbadapter_db_name),
				Integer.parseInt(getString(R.string.dbadapter_db_version)));
		myDbAdapter.open();
		myDbAdapter.deleteResults();
		myDbAdapter.close();
		Toast.makeText(this, this.getString(R.string.historydeleted), Toast.LENGTH_SHORT).show();
	}

    public void showData(String order_by_what){
    	int i = 0;
    	DBAdapter myDbAdapter; 
    	myDbAdapter = new DBAdapter(this,getString(R.string.dbadapter_db_name),
    			Integer.parseInt(getString(R.string.dbadapter_db_version)));
    	myDbAdapter.open();
    	
    	int rid, correct_cnt, incorrect_cnt;
    	String created_on;
	    Cursor c = myDbAdapter.getResults(order_by_what);
	    
    	ArrayList<String> list = new ArrayList<String>();
	    
    	// An empty cursor leaves the list empty, with no header line.
    	if (c.moveToFirst())
	    {
	        // Indices are looked up once, outside the loop, and reused for every row.
	        int rid_index = c.getColumnIndex("rid");
	        int on_index = c.getColumnIndex("created_on");
	        int correct_cnt_index = c.getColumnIndex("correctknt");
	        int incorrect_cnt_index = c.getColumnIndex("incorrectknt");

	        do // process the rows and increment row counter after each row
	        {
	        	i++; 
	        	rid = c.getInt(rid_index);  // get int
	        	created_on = c.getString(on_index); // get string
	        	correct_cnt = c.getInt(correct_cnt_index);  // get int
	        	incorrect_cnt = c.getInt(incorrect_cnt_index);  // get int

	        	if (i == 1){ // header line before the first row
	        		list.add("Date/Time           Correct/Total"); 
	        	}
	        	// For 7 correct and 3 incorrect, %3s gives "  7" and %-3s gives "10 ", so the
	        	// counts read "  7/10 ".
	        	list.add(created_on + "       " + 
	        		String.format("%1$3s",(correct_cnt)) + "/" +
					String.format("%1$-3s",(correct_cnt + incorrect_cnt)));
	        }
	        while (c.moveToNext());
	    }
	    
    	// The list holds plain strings, so the cursor and database can be closed before the
    	// adapter is bound.
    	c.close();
    	myDbAdapter.close();
    	
    	setListAdapter(new ArrayAdapter<String> (this, R.layout.mylist, list));
  }
}
