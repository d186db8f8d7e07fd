/*
 * Shows the available themes in a gallery and saves the one the user picks. onCreate starts
 * LoadThemesAsyncTask, which builds the catalog off the UI thread with getCatalogItems and
 * converts it into gallery items, marking themes that are not free with a paid overlay when this
 * is not the pro version. onPostExecute then fills the gallery, wires the click handler and
 * preselects the stored theme. Picking an unmarked theme calls saveTheme, which writes the choice
 * to preferences, reloads ThemeHolder and closes the activity, while a marked theme opens the
 * full-version dialog instead.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.lanleria.android.common.catalog.CatalogItem;
import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.fullcallersinfo.GalleryAdapter;
import com.lanleria.fullcallersinfo.GalleryItem;
import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.VersionAnalyzer;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;
import com.lanleria.fullcallersinfo.content.ui.ThemeStyle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ThemesChooserActivity extends Activity {
	/**
	 * Built lazily once by getCatalogItems and reused after that.
	 */
	CatalogItem root = null;
	
	private static final Integer PAID_VERSION_ICON = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_chooser);

        LoadThemesAsyncTask task = new LoadThemesAsyncTask();
        task.execute((Long[])null);
    }
    
    /**
     * Each child's id is the theme's index in getAllThemes. An XML error is only printed, and the
     * loop goes on with whatever state themeStyle still holds.
     */
    private CatalogItem getCatalogItems() {
    	if (root == null) {
			root = new CatalogItem(0L, "root", "root", 0);

			ThemeStyle themeStyle = new ThemeStyle();
			try {
				themeStyle.getFromXml(this);
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			String[] themes = themeStyle.getAllThemes();

			final boolean isProVersion = VersionAnalyzer.isProVersion(this);

			for (int i = 0; i < themes.length; i++) {
				boolean isFree = false;
				try {
					// Loads theme i into themeStyle so that getMainScreen below returns that
					// theme's parameters.
					themeStyle.getFromXml(this, i);
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (ThemeStyle.themeListFree.contains(themes[i])) {
					isFree = true;
				}

				String previewImage = themeStyle.getMainScreen().get(
						"previewImage");

				// The unknown drawable is used only when the theme has no previewImage key; a name
				// that is present but has no matching drawable makes getIdentifier return 0.
				int identifier = R.drawable.unknown;

				if (previewImage != null) {
					identifier = getResources().getIdentifier(previewImage,
							"drawable", getPackageName());
				}

				CatalogItem catalogItem = new CatalogItem((long) i,
						themes[i], "", identifier);

				// Only themes outside the free list are marked, and only when this is not the pro
				// version.
				if (!isProVersion && !isFree) {
					catalogItem.setIconType(PAID_VERSION_ICON);
				}
				
				root.add(catalogItem);
			}
    	}
    	
    	return root;
    }
	
	protected void saveTheme(long id) {
        // Save selected theme into prefs
        SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously, so the value is stored before the reload below runs.
        editor.putInt("theme", (int)id);
        editor.commit();
        
        // Reload the theme
        ThemeHolder.getInstance().reload(this);
        
        // Close theme chooser activity
		finish();
	}
	
	/**
	 * Returns the position of the first item whose id equals the stored theme, which defaults to
	 * 0. For example, with ids 0, 1 and 2 and a stored 2, it returns 2; when no id matches, it
	 * returns items.length.
	 */
	protected int getCurrentTheme(GalleryItem[] items) {
	    SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), Context.MODE_PRIVATE);
	    int currentTheme = settings.getInt("theme", 0);
	    
	    int currentPosition = 0;
	    for( GalleryItem item : items) {
	        if( item.id != currentTheme) {
	            currentPosition++;
	        } else {
	            break;
	        }
	    }
	    
	    return currentPosition;
	}
    
    private class LoadThemesAsyncTask extends AsyncTask<Long, Long, GalleryItem[]> {
    	private ProgressDialog progressDialog;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
			progressDialog = ProgressDialog.show(ThemesChooserActivity.this, 
					ThemesChooserActivity.this.getResources().getString(R.string.progressDialogLoadingTitle), 
					ThemesChooserActivity.this.getResources().getString(R.string.progressDialogLoadingText), true);
    	}
    	
		@Override
		protected GalleryItem[] doInBackground(Long... params) {
			// Runs on the background thread, so the XML parsing and resource lookups in
			// getCatalogItems stay off the UI thread.
			CatalogItem catalogItems = getCatalogItems();
						
			GalleryItem[] items = new GalleryItem[catalogItems.getChildren().size()];
			
			int i = 0;
			for( CatalogItem item : catalogItems.getChildren() ) {
				GalleryItem galleryItem = new GalleryItem(item.getId(), item.getImageId());
				
				// equals is called on the constant, so a null icon type simply counts as not paid.
				if (PAID_VERSION_ICON.equals(item.getIconType())) {
					galleryItem.overlayImageId = R.drawable.icon_paid;
				}
				
				items[i++] = galleryItem;
			}

			return items;
        }
    	
    	@Override
    	protected void onPostExecute(GalleryItem[] result) {
    		// Runs on the UI thread, so the dialog is dismissed and the gallery views are touched
    		// safely here.
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    		}
    		
            Gallery g = (Gallery) findViewById(R.id.gallery);
            // Thumbnails are sized as 100 by 140 dp, converted to pixels for the current screen
            // density.
            g.setAdapter(new GalleryAdapter(ThemesChooserActivity.this, result, 
                    DpHelper.convertToPx(ThemesChooserActivity.this, 100), 
                    DpHelper.convertToPx(ThemesChooserActivity.this, 140)));

            g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent,
                        View v, int position, long id) {
                    GalleryItem galleryItem = (GalleryItem)parent.getItemAtPosition(position);
                    // Any overlay id other than -1 is treated as a paid-only theme.
                    if (galleryItem.overlayImageId != -1) {
                        // This item is for the paid version only
                        Utils.showFullVersionDialog(ThemesChooserActivity.this);
                    } else {
                        saveTheme(id);
                    }
                }
            });
            
            // Find and set current theme
            g.setSelection(getCurrentTheme(result), true);
    	}
    }
}
