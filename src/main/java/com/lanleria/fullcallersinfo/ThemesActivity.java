/*
 * Shows every theme name that ThemeStyle reads from XML in a single-choice list, but accepts a tap
 * only on the first N positions. N is the full theme count in the pro package and the free-theme
 * count otherwise. An accepted tap stores the tapped position under the key "theme" in the
 * preference file named by prefFileName and closes the screen. Any other tap only shows a toast.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lanleria.fullcallersinfo.content.ui.ThemeStyle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ThemesActivity extends Activity {
	ListView themesListFree; 
	ListView themesListPro;
	Context context;
	
	String[] themesA;
	String[] themes;
	//Get the knowledge how much free themes are avaliable for user, depending the free or pro version=>
	public int themesThatAreAvaliable;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
		Log.i("COME TO THEMES","START");
        setContentView(R.layout.choosing_theme); 
		themesListFree = (ListView) findViewById(R.id.enabledList);
		
		Log.i("LISTVIEW",themesListFree!=null?"NOT NULL":"NULL");
        context = this;
        ThemeStyle themeStyle = new ThemeStyle();
        try {
			themeStyle.getFromXml(this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // themes fills the list, while themesA only decides how many leading entries can be
        // chosen.
        themes = themeStyle.getAllThemes();
        
        if(VersionAnalyzer.isProVersion(this)){
        	themesA = themeStyle.getAllThemes();
        }else {
        	themesA = themeStyle.getAllFreeThemes();
        }
        themesThatAreAvaliable = themesA.length;
        Log.i("FREE_PRO", "themesThatAreAvaliable = " + themesThatAreAvaliable);

        themesListFree.setAdapter(new ArrayAdapter<String>(context, R.layout.enabled_theme, themes  ));
        themesListFree.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        
        themesListFree.setOnItemClickListener( new AdapterView.OnItemClickListener() {

	        public void onItemClick( final AdapterView<?> parent, final View view,
	                final int arg2, final long arg3 ) {
	        	// Detect the index of clicked item
	        	Log.i("FREE_PRO", "arg2 = " + arg2);
	        	// Positions are zero-based, so with three free themes positions 0 to 2 are
	        	// accepted and position 3 gets the pro-only toast.
	        	if(ThemesActivity.this.themesThatAreAvaliable>arg2){
	        		Toast.makeText(
		                    context,
		                    "You have choosen the " + themes[ arg2 ]
		                    + " theme!", Toast.LENGTH_SHORT ).show();

		                // Save the new theme key to the Shared Preferences file
		            	SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), Context.MODE_PRIVATE);

		            	SharedPreferences.Editor editor = settings.edit();
		            	// The list position is stored rather than the theme name, so whatever
		            	// reads "theme" depends on the order getAllThemes returns.
		            	editor.putInt("theme", arg2);
		            	// commit writes synchronously, so the value is saved before finish closes
		            	// the activity.
		            	editor.commit();
		            	finish();
	        	} else {
	        		
	        		Toast.makeText(
		                    context,
		                    "Avaliable only in Pro version!", Toast.LENGTH_SHORT ).show();
	        	}
	        }
	    } );
    }
	@Override
	public void onStart() {
	    super.onStart();
	    
	}
}
