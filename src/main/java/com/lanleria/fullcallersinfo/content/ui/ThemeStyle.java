/*
 * Reads theme settings from the compiled theme_styles XML resource with a pull parser into static
 * state shared by every instance: the names of all themes and of free themes, the top-level
 * parameters of the chosen theme, and one map per block in it. getFromXml must run first, since
 * the getters and the getAll methods read those static fields, which are null before it. Each run
 * replaces all four collections, so maps taken earlier keep the old values. The theme id comes
 * from shared preferences unless passed in.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.lanleria.fullcallersinfo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeStyle
{
	private static final String TAG = ThemeStyle.class.getSimpleName();

	/**
	 * Static, so they hold the result of the most recent getFromXml from any instance.
	 */
	public static HashMap<String, String> themeParams;
	public static ArrayList<Map<String, String>> blocksList;
	public static ArrayList<String> themeList;
	public static ArrayList<String> themeListFree;

	private static final int DEFAULT_THEME_ID = 0;

	private int id;
	private String bgColor = "";
	private int messageIcon;
	private int muteIcon;
	private int rejectIcon;
	private int answerIcon;
	private int backgroundImage;

	public static final String BACKGROUND_COLOR = "bgcolor";
	public static final String TEXT_COLOR = "textcolor";
	public static final String BACKGROUND = "background";
	public static final String DAYS_COUNT_X = "daysCountX";
	public static final String DAYS_COUNT_Y = "daysCountY";
	public static final String FULL_TIME_TEXT_Y = "fullTimeY";
	public static final String FULL_TIME_TEXT_COLOR = "fullTimeTextColor";

	public static final String ICON_X = "iconX";
	public static final String ICON_Y = "iconY";
	public static final String ICON_WIDTH = "iconWidth";
	
	public static final String TEXT_X = "textX";
	public static final String TEXT_Y = "textY";
	
	public static final String PHOTO_X = "photoX";
	public static final String PHOTO_Y = "photoY";

	/**
	 * Same key as BACKGROUND, so both constants read one entry.
	 */
	public static final String BACKGROUND_IMAGE = "background";
	public static final String ICON_IMAGE = "message_icon";
	public static final String PREVIEW_IMAGE = "previewImage";
	public static final String OUTLINE_COLOR = "outlineColor";
	public static final String TEXT_MAX_CHARS = "maxChars";
	
	public static final String NAME_TEXT_COLOR  = "nameTextColor";
	public static final String PHONE_TEXT_COLOR = "phoneTextColor";

	public boolean getFromXml(Context context) throws XmlPullParserException, IOException
	{
		SharedPreferences sPref = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
		// Preference "theme" holds the chosen id; 0 when unset.
		id = sPref.getInt("theme", DEFAULT_THEME_ID);

		return getFromXml(context, id);
	}

	public boolean getFromXml(Context context, int themeId) throws XmlPullParserException, IOException
	{
		this.id = themeId;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		Map<String, String> block = null;
		boolean isTheme = false;
		boolean isBlock = false;
		String name = "";
		// Collections are replaced before parsing, so a parse error leaves them partly filled.
		themeParams = new HashMap<String, String>();
		blocksList = new ArrayList<Map<String, String>>();
		themeList = new ArrayList<String>();
		themeListFree = new ArrayList<String>();

		XmlResourceParser xpp = context.getResources().getXml(R.xml.theme_styles);
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_DOCUMENT)
			{
			}
			else if (eventType == XmlPullParser.START_TAG)
			{
				// Inside the chosen theme every start tag name becomes the key for the next text
				// event; a "block" tag also starts a new map, appended in document order.
				if (isTheme)
				{
					name = xpp.getName();
					if (xpp.getName().equals("block"))
					{
						isBlock = true;
						block = new HashMap<String, String>();
						blocksList.add(block);
					}
				}
				// Theme attributes: 0 = id, 1 = name, 2 = "F" for a free theme
				if (xpp.getName().equals("theme"))
				{
					// E.g. attributes (0, "Dark", "F") with stored id 0 add "Dark" to both lists
					// and select this theme; isTheme stays set until the next theme tag.
					themeList.add(xpp.getAttributeValue(1));
					if (xpp.getAttributeValue(2).equals("F"))
						themeListFree.add(xpp.getAttributeValue(1));
					if (Integer.parseInt(xpp.getAttributeValue(0)) == id)
					{
						isTheme = true;
					}
					else isTheme = false;
				}
			}
			else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("blocks"))
			{
				// Only the closing "blocks" tag ends block mode; text after it goes back to the
				// theme-level map.
				isBlock = false;
			}
			else if (eventType == XmlPullParser.TEXT && isTheme)
			{
				if (!isBlock) 
				{
					// E.g. <bgcolor>v</bgcolor> before the blocks gives themeParams["bgcolor"] =
					// "v", which Style later parses as the main background.
					themeParams.put(name, xpp.getText());
				}
				else
				{
					// Inside a block the same text lands in the newest block map, keyed by the
					// last start tag.
					block.put(name, xpp.getText());
				}
			}
			
			eventType = xpp.next();
		}
		xpp.close();
		return true;
	}

	/**
	 * Builds a DOM of theme_styles from the APK; parser-configuration, SAX and IO errors are
	 * logged and give null.
	 */
	public Document XMLfromFile(Context context)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Entity references are left unexpanded in the parsed tree.
			dbFactory.setExpandEntityReferences(false);

			AssetManager aM = context.getAssets();
			XmlResourceParser xrp = aM.openXmlResourceParser("res/xml/theme_styles.xml");

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document parsed = dBuilder.parse((File) xrp);
			parsed.getDocumentElement().normalize();
			doc = parsed;
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			Log.e(TAG, "theme file: " + e);
		}
		return doc;
	}

	/**
	 * Requires sTag to occur in eElement; otherwise item(0) is null and this throws
	 * NullPointerException.
	 */
	private static String getTagValue(String sTag, Element eElement)
	{
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		Node nValue = nlList.item(0);

		return nValue.getNodeValue();
	}

	public HashMap<String, String> getMainScreen()
	{
		return themeParams;
	}

	/**
	 * Index follows block order in the chosen theme; out of range throws
	 * IndexOutOfBoundsException.
	 */
	protected Map<String, String> getBlock(int blok)
	{
		return blocksList.get(blok);
	}
	
	public ArrayList<Map<String, String>> getBlocks()
	{
		return blocksList;
	}

	/**
	 * Steps through every event of the theme resource to its end and closes the parser, keeping no
	 * data.
	 */
	public void xmlParsing(Context context) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlResourceParser xpp = context.getResources().getXml(R.xml.theme_styles);

		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			eventType = xpp.next();
		}
		xpp.close();
	}

	public String[] getAllThemes()
	{
		// Copies themeList in document order, one entry per theme tag, so duplicates are kept.
		String[] result = new String[themeList.size()];
		for (int i = 0; i < themeList.size(); i++)
			result[i] = themeList.get(i);
		return result;
	}
	
	public String[] getAllFreeThemes()
	{
		// Same copy for free themes, those whose third attribute is "F".
		String[] result = new String[themeListFree.size()];
		for (int i = 0; i < themeListFree.size(); i++)
			result[i] = themeListFree.get(i);
		return result;
	}
}
