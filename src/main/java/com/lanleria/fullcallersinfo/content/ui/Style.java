/*
 * Lazily created singleton that parses background colours from the theme maps held statically by
 * ThemeStyle. ThemeStyle.getFromXml must have run before first use, since the constructor reads
 * block 0 and the main-screen map.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.graphics.Color;

import java.util.Map;

public class Style
{
	static Style instance = null;
	
	private int mainBgColor, blockBgColor;
	private int blockId = 0;
	private int textColor = Color.WHITE;
	
	private ThemeStyle themeStyle;
	private Map<String, String> themeParam;
	private Map<String, String> mainScreenParam;
	
	private Style(Context context)
	{
		themeStyle = new ThemeStyle();
		themeParam = themeStyle.getBlock(blockId);
		mainScreenParam = themeStyle.getMainScreen();
		// Color.parseColor throws IllegalArgumentException for an unparsable colour string.
		mainBgColor = Color.parseColor(mainScreenParam.get("bgcolor"));
		blockBgColor = Color.parseColor(themeParam.get("bgcolor"));
	}
	
	public static Style getInstance(Context context)
	{
		if (instance == null)
			instance = new Style(context);
		return instance;
	}

	public int getMainBgColor()
	{
		mainBgColor = Color.parseColor(mainScreenParam.get("bgcolor"));
		return mainBgColor;
	}
	
	public int getBlockBgColor(int block)
	{
		// Also moves the stored blockId and block map to the requested block.
		blockId = block;
		themeParam = themeStyle.getBlock(blockId);
		blockBgColor = Color.parseColor(themeParam.get("bgcolor"));
		return blockBgColor;
	}
	
	public int getTextColor()
	{
		return textColor;
	}
}
