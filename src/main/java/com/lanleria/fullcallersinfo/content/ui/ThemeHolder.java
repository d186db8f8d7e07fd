/*
 * Singleton cache of the current theme as a list of parameter maps: the block maps followed by the
 * main-screen map. load fills it once, from the database when useDB is set (seeding the database
 * from XML if it holds no theme) and otherwise from the theme XML; reload clears the cache first.
 * load returns true only on the database path, even after a logged error.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.util.Log;

import com.lanleria.fullcallersinfo.DBAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ThemeHolder
{
	private static final String TAG = ThemeHolder.class.getSimpleName();
	
	static ThemeHolder instance = new ThemeHolder();
	static boolean useDB = false;
	
	public static final int COLUMN_COUNT = 2;
	public static final int ROW_COUNT = 3;
	
	ArrayList<Map<String, String>> blocksList = null;
	
	private ThemeHolder()
	{
	}

	public boolean reload(Context context)
	{
		this.blocksList = null;
		return load(context);
	}
	
	public boolean load(Context context)
	{
		if (this.blocksList == null)
		{
			if (useDB)
			{
				DBAdapter dbAdapter = null;
				try
				{
					dbAdapter = new DBAdapter(context);
					dbAdapter.Open();
					blocksList = dbAdapter.loadCurrentTheme();
					
					if (blocksList == null)
					{
						initFromXml(context);
						dbAdapter.saveCurrentTheme(blocksList);
					}
					return true;
				}
				catch (Exception ex)
				{
					Log.e(TAG, ex.getMessage());
				}
				finally
				{
					if (dbAdapter != null) dbAdapter.Close();
				}
				return true;
			}
			else
				initFromXml(context);
			return false;
		}
		
		return false;
	}

	private void initFromXml(Context context)
	{
		ThemeStyle themeStyle = new ThemeStyle();
		// Init theme structure
		try
		{
			themeStyle.getFromXml(context);
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		
		// Extract params
		blocksList = themeStyle.getBlocks();
		// getBlocks returns ThemeStyle's static list itself, so the main-screen map is appended to
		// that shared list too.
		blocksList.add(themeStyle.getMainScreen());
	}

	public static ThemeHolder getInstance()
	{
		return instance;
	}
	
	public Map<String, String> getBlockParam(int blockNo)
	{
		return blocksList.get(blockNo);
	}

	public Map<String, String> getMainScreenParam()
	{
		// Index 3*2+1 = 7, the eighth map in the list.
		return blocksList.get(ROW_COUNT*COLUMN_COUNT+1);
	}
}
