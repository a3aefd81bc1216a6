/*
 * Counts app launches in the private "apprater" preferences and, once both a launch-count and a
 * days-since-first-launch threshold from string resources are met, shows a three-button dialog
 * asking the user to rate the app. app_launched updates the counters through one editor and passes
 * that same editor to showRateDialog, so the button handlers write to the shared preference file.
 * "Sure" opens the store page and stops further prompts, "later" restarts both thresholds from
 * now, and "no thanks" only stops further prompts. Only static methods are defined, and nothing
 * here uses the Activity instance.
 */
package rudy.dvmquiz1.biochem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater extends Activity {
	
	/**
	 * Called on each launch from DVMQuiz.onCreate. Returns at once when dontshowagain is set, so
	 * the counters stop changing after the user has chosen "sure" or "no thanks".
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false) == true ) { return; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long first_launch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet, so the current time becomes the
		// start of the waiting period.
		if (first_launch == 0) {
			first_launch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", first_launch);
		}

		// Wait for enough launches and at least n days before opening
		if (launch_count >= Integer.parseInt(mContext.getString(R.string.apprater_launches_until_prompt))){
			// The 24L makes the product a long, so large day counts cannot overflow int. For
			// example, 3 days adds 3 × 86,400,000 = 259,200,000 ms to first_launch.
			if (System.currentTimeMillis() >= first_launch + 
					(Integer.parseInt(mContext.getString(R.string.apprater_days_until_prompt)) * 24L * 60 * 60 * 1000)) { 
				// The dialog only appears here. The commit below runs before any button is
				// pressed, which is why each handler commits again.
				showRateDialog(mContext, editor); 
			} 
		}

		// Saves the incremented count and the first-launch date whether or not the dialog was
		// shown.
		editor.commit();
	}   

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);  
		dialog.setTitle(mContext.getString(R.string.rate) + " " + mContext.getString(R.string.app_name));  

		LinearLayout ll = new LinearLayout(mContext);  
		ll.setOrientation(LinearLayout.VERTICAL);  
		TextView tv = new TextView(mContext);  

		String myString = mContext.getString(R.string.ifyouenjoyed) + " " + mContext.getString(R.string.app_name) + ", " + mContext.getString(R.string.thankyou);
		tv.setText(myString);  
		tv.setWidth(240);  
		tv.setPadding(10, 10, 10, 10);  
		ll.addView(tv); 

		// One params object is shared by all three buttons: full width, wrap height, and a 20 px
		// top margin that separates the stacked buttons.
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		params.setMargins(10, 20, 10, 0);

		Button b1 = new Button(mContext);  
		b1.setText(mContext.getString(R.string.sure));  

		b1.setPadding(20, 20, 20, 20);
		b1.setLayoutParams(params);
		b1.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				// The store link is built from the running package name, so it points at whichever
				// application id this build has.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName())));
				if (editor != null) {  
					editor.putBoolean("dontshowagain", true);  
					editor.commit();  
				}  
				dialog.dismiss();  
			}  
		});

		ll.addView(b1);  

		Button b2 = new Button(mContext);  
		b2.setText(mContext.getString(R.string.later)); 
		b2.setPadding(20, 20, 20, 20);
		b2.setLayoutParams(params);
		b2.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				if (editor != null) {  
					// Zeroing the count and restarting the date makes the prompt come back only
					// after the full number of launches and days has passed again.
					editor.putLong("launch_count", 0L);  
					editor.putLong("date_firstlaunch", System.currentTimeMillis());      
					editor.commit();  
				}  
				dialog.dismiss();  
			}  
		});  
		ll.addView(b2);  

		Button b3 = new Button(mContext);  
		b3.setText(mContext.getString(R.string.nothanks));  
		b3.setPadding(20, 20, 20, 20);
		b3.setLayoutParams(params);
		b3.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				if (editor != null) {  
					editor.putBoolean("dontshowagain", true);  
					editor.commit();  
				}  
				dialog.dismiss();  
			}  
		});  
		ll.addView(b3);  

		dialog.setContentView(ll);     
		dialog.show();          
	}    

}
