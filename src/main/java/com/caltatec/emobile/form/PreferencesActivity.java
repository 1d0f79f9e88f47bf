/*
 * Shows two spinners, one for language and one for connection, and writes the chosen position of
 * each straight into the default SharedPreferences as soon as it changes. onCreate fills both
 * spinners from array resources, binds their listeners, then preselects each from the indexes
 * EMConfig reports. The About button, when present in the layout, opens the about screen through
 * changeSubView.
 */
package com.caltatec.emobile.form;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.caltatec.emobile.R;
import com.caltatec.emobile.form.setting.AboutUsActivity;
import com.caltatec.emobile.menu.FunctionSettingsActivity;
import com.caltatec.emobile.util.EMConfig;

public class PreferencesActivity extends Activity  {
	/**
	 * Menu IDs understood by changeSubView; only ABOUT_US is wired to a button here.
	 */
	public static final int SET_ACCOUNT_TYPES = 1;	
	public static final int ABOUT_US = 2;
	
	Spinner spinLanguage, spinConnection;
	/**
	 * Selectors passed to savePreferences to say which spinner's position to store.
	 */
	static final private int PREF_SAVE_LANGUAGE = 1;
	static final private int PREF_SAVE_CONNECTION = 2;

	/**
	 * Default shared preferences of the app, fetched once in onCreate and used by every later
	 * save.
	 */
	SharedPreferences prefs;

	/**
	 * Adapters must be set before updateUIFromPreferences calls setSelection. Listeners are bound
	 * before that, so the selections the spinners then report go back through savePreferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Find our views
		spinLanguage = (Spinner) findViewById(R.id.spin_language);
		spinConnection = (Spinner) findViewById(R.id.spin_connection);
		
		populateSpinners();
		bindHandlingEvents();
		updateUIFromPreferences();
	}

	/**
	 * Both spinners list the items of their array resource, so a saved index is a position in that
	 * array.
	 */
	private void populateSpinners() {
			
		// langs spin
		ArrayAdapter<CharSequence> langAdapter = ArrayAdapter.createFromResource(
				this, R.array.spin_languages,
				android.R.layout.simple_spinner_item);
		langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinLanguage.setAdapter(langAdapter);
		
		//connection spin
		ArrayAdapter<CharSequence> connAdapter = ArrayAdapter.createFromResource(
				this, R.array.spin_connections,
				android.R.layout.simple_spinner_item);
		connAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinConnection.setAdapter(connAdapter);
	}	
	
	/**
	 * Each selection event saves only its own spinner's position. The About listener is attached
	 * only if the layout has a btnAbout view.
	 */
	private void bindHandlingEvents() {
						
		spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				savePreferences(PREF_SAVE_LANGUAGE);				
    		}
    		
			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
    	});
		
		spinConnection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				savePreferences(PREF_SAVE_CONNECTION);				
    		}
    		
			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
    	});
		
		Button btnAboutUs = (Button) findViewById(R.id.btnAbout);
		if(btnAboutUs != null){
			btnAboutUs.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        changeSubView(ABOUT_US);
			    }
			});
		}
	}
	
	/**
	 * EMConfig supplies the indexes, so the spinners open on the configured language and
	 * connection, not on position 0.
	 */
	private void updateUIFromPreferences() {
		int index;
			
		//spinLanguage
		index = EMConfig.shareInstance().getLangIndex();
		spinLanguage.setSelection(index);
		
		//spinConnection
		index =  EMConfig.shareInstance().getConnectionIndex();
		spinConnection.setSelection(index);
	}
		
	/**
	 * Reads the current position of the named spinner and commits it synchronously. For example,
	 * picking the third language stores LANG_INDEX = 2. The result of commit is ignored.
	 */
	private void savePreferences(int pref) {		
		int index;
		switch (pref) {
		case PREF_SAVE_LANGUAGE:			
			//spinLanguage
			index = spinLanguage.getSelectedItemPosition();
			//save pref to file
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("LANG_INDEX", index);
				editor.commit();
			break;
		
		case PREF_SAVE_CONNECTION:
			index = spinConnection.getSelectedItemPosition();
			//save pref to file
				editor = prefs.edit();
				editor.putInt("CONNECT_INDEX", index);
				editor.commit();
			break;
		// Any other selector writes nothing.
		default: //should not be
			break;
		}
	}
	    
	/**
	 * Starts the activity for a menu ID and leaves this screen on the back stack. Unknown IDs do
	 * nothing.
	 */
	private void changeSubView(int menuId) {
		switch(menuId) {
		case SET_ACCOUNT_TYPES:
			Intent settingsIntent = new Intent(this, FunctionSettingsActivity.class);
			startActivity(settingsIntent);
			break;
		case ABOUT_US:
			Intent aboutIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutIntent);
			break;
		default: //should not be
			break;			
		}
	}    

}
