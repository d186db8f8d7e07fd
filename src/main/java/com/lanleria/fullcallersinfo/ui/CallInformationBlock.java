/*
 * Builds a themed block that shows a call's date: a background sprite, an optional icon, a large
 * day count with a rotated "days ago" label, a "time ago" text and a short formatted date. The
 * constructor reads theme parameters for the block index and scales positions. onCreateResources
 * stores the game and loads textures, and onCreateScene keeps the scene and attaches the sprites.
 * The first setDate call creates the fonts and texts and posts their attachment to the scene.
 * Every setDate call then refills the texts and repositions them.
 */
package com.lanleria.fullcallersinfo.ui;

import android.graphics.Color;
import android.util.Log;

import com.lanleria.fullcallersinfo.TimeTextOptimaizer;
import com.lanleria.fullcallersinfo.content.ui.GroupEntity;
import com.lanleria.fullcallersinfo.content.ui.InformationBlock;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.ChangeableText;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class CallInformationBlock extends GroupEntity implements InformationBlock {
	private static final String TAG = CallInformationBlock.class.getSimpleName();

	protected int width = (int) (225f * RingActivity.SCALE);

	protected BaseGameActivity game;

	public Sprite background;
	protected Sprite icon;

	protected int textColor = 0xFFFFFFFF;
	private int fullTimeTextColor = 0xFFFFFFFF;
	protected Scene scene;

	
	private ChangeableText daysAgoLabel;
	protected ChangeableText daysCount;
	private ChangeableText textTime;
	protected ChangeableText fullTime;
	
	/**
	 * These sizes are static, so all blocks share them. They are set when the class loads and
	 * recomputed in each constructor from the current RingActivity.SCALE.
	 */
	protected static  int LARGE_FONT_SIZE = (int) (110f * RingActivity.SCALE);
	protected static  int SMALL_FONT_SIZE = (int) (14f * RingActivity.SCALE);
	protected static  int LABEL_FONT_SIZE = (int) (15f * RingActivity.SCALE);
	protected static  int DAYS_LABEL_FONT_SIZE = (int) (20f * RingActivity.SCALE);
	
	/**
	 * The texts are created from these blank strings before any date is set.
	 */
	protected String fullTimeStr = "                   ";
	private String daysCountStr = "NA";
	private String textTimeStr = "               ";
	private float daysCountX = 0;
	/**
	 * daysCountY and fullTimeY are defaults in unscaled units; the constructor multiplies them by
	 * SCALE.
	 */
	private float daysCountY = 50;
	protected float fullTimeY = 10;
	private float daysCountWidth = 230f * RingActivity.SCALE;

	protected Font font;
	protected Font smallLabelFont;
	protected Font labelFont;
	private Font largeFont;

	ITextureRegion region;
	protected ITextureRegion iconRegion;
	private BitmapTextureAtlas iconTextureAtlas;

	private static DateFormat format;

	String fileName;
	String iconFileName;

	protected float iconX;
	protected float iconY;
	private int blockIndex = 0;

	public CallInformationBlock(int index) {
		LARGE_FONT_SIZE = (int) (110f * RingActivity.SCALE);
		SMALL_FONT_SIZE = (int) (14f * RingActivity.SCALE);
		LABEL_FONT_SIZE = (int) (15f * RingActivity.SCALE);
		DAYS_LABEL_FONT_SIZE = (int) (20f * RingActivity.SCALE);
		daysCountWidth = 230f * RingActivity.SCALE;
		width = (int) (225f * RingActivity.SCALE);

		blockIndex = index;

		// Theme parameters for this index: a background asset name, optional colours as
		// Color.parseColor strings, and integer positions in unscaled units.
		Map<String, String> params = ThemeHolder.getInstance().getBlockParam(index);
		fileName = params.get("background");
		// Because this starts null, onCreateResources loads no icon. An icon comes only from
		// setIconName, after onCreateResources has set game.
		iconFileName = null;
		if(params.containsKey("textcolor")) {
			textColor = Color.parseColor(params.get("textcolor"));
		}
		if(params.containsKey("fullTimeTextColor")) {
			fullTimeTextColor = Color.parseColor(params.get("fullTimeTextColor"));
		}

		// The default x is 165 unscaled, 60 left of the 225-wide block's edge. With SCALE 2 and no
		// iconX parameter, iconX becomes 330.
		iconX = 225 - 60;
		iconY = 5;
		iconX = Utils.getIntegerParam(params, "iconX", iconX) * RingActivity.SCALE;
		iconY = Utils.getIntegerParam(params, "iconY", iconY) * RingActivity.SCALE;

		fullTimeY = Utils.getIntegerParam(params, "fullTimeY", fullTimeY) * RingActivity.SCALE;

		daysCountY = Utils.getIntegerParam(params, "daysCountY", daysCountY) * RingActivity.SCALE;
	}

	public void onCreateResources(BaseGameActivity game) {
		this.game = game;

		if(fileName != null) {
			// The background asset must fit this 300x300 atlas and is read from its top-left
			// corner.
			BitmapTextureAtlas baseTexture = new BitmapTextureAtlas(300, 300, TextureOptions.BILINEAR);
			region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(baseTexture, game, fileName, 0, 0);
			baseTexture.load(game.getTextureManager());
		}

		if(iconFileName != null) {
			loadIcon(iconFileName);
		}
	}

	private void loadIcon(String iconFileName) {
		// The icon asset must fit in this 50x50 atlas; game must already be set by
		// onCreateResources. The previous icon's atlas is unloaded.
		if (iconTextureAtlas != null) game.getTextureManager().unloadTexture(iconTextureAtlas);
		iconTextureAtlas = new BitmapTextureAtlas(50, 50, TextureOptions.BILINEAR);
		iconRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(iconTextureAtlas, game, iconFileName, 0, 0);
		iconTextureAtlas.load(game.getTextureManager());
	}

	protected void initFonts(BaseGameActivity game) {
		// Components are scaled to 0..1 for setColor. For example, 0xFF808080 gives 128/255 ≈
		// 0.502 for each.
		final float red = Color.red(textColor) / 255f;
		final float green = Color.green(textColor) / 255f;
		final float blue = Color.blue(textColor) / 255f;

		// Fonts are requested in white and tinted per text, so blocks with different text colours
		// share one cached font per size.
		font = CacheFontFactory.getFont(game, "CaviarDreams.ttf", DAYS_LABEL_FONT_SIZE, Color.WHITE);
		largeFont = CacheFontFactory.getFont(game, "CaviarDreams.ttf", LARGE_FONT_SIZE, Color.WHITE);
		labelFont  = CacheFontFactory.getFont(game, "Days.otf", LABEL_FONT_SIZE, Color.WHITE);
		smallLabelFont  = CacheFontFactory.getFont(game, "Days.otf", SMALL_FONT_SIZE, Color.WHITE);

		daysCount = new ChangeableText(daysCountX, daysCountY, largeFont, daysCountStr) ;
		daysCount.setColor(red, green, blue);

		daysAgoLabel = new ChangeableText(0, 0, font, "days ago");
		daysAgoLabel.setRotationCenter(0, 0);
		// Rotated -90 degrees about its top-left corner, the label runs upward from its position.
		daysAgoLabel.setRotation(-90);
		daysAgoLabel.setColor(red, green, blue);

		textTime = new ChangeableText(0, 0, labelFont, textTimeStr);
		textTime.setColor(red, green, blue);
		setDaysCountLabelPositions();

		// The date is right-aligned 5 scaled units left of the icon. With iconX 165, string width
		// 100 and SCALE 1, x is 60.
		fullTime = new ChangeableText(iconX - smallLabelFont.getStringWidth(fullTimeStr) - 5 * RingActivity.SCALE, fullTimeY, smallLabelFont, fullTimeStr) ;
		fullTime.setColor(Color.red(fullTimeTextColor) / 255f, Color.green(fullTimeTextColor) / 255f, Color.blue(fullTimeTextColor) / 255f);
	}

	public void onCreateScene(final Scene scene) {
		this.scene = scene;

		// The background is attached first, so it is drawn beneath every later child.
		if(region != null) {
			background = new Sprite(0, 0, region);
			attachChild(background);
		}

		if (iconRegion != null) {
			icon = new Sprite(iconX, iconY, iconRegion);
			attachChild(icon);
		}
	}

	protected void addTexts() {
		// Each text is attached in its own runnable on the scene's update thread, followed by
		// onUpdateColor. Children are added in the order date, label, count, time. With no scene,
		// the texts are created but never attached.
		if (scene != null) {
			scene.postRunnable(new Runnable() {
				@Override
				public void run() {
					CallInformationBlock.this.attachChild(fullTime);
					onUpdateColor();
				}
			});
			scene.postRunnable(new Runnable() {
				@Override
				public void run() {
					CallInformationBlock.this.attachChild(daysAgoLabel);
					onUpdateColor();
				}
			});
			scene.postRunnable(new Runnable() {
				@Override
				public void run() {
					CallInformationBlock.this.attachChild(daysCount);
					onUpdateColor();
				}
			});
			scene.postRunnable(new Runnable() {
				@Override
				public void run() {
					CallInformationBlock.this.attachChild(textTime);
					onUpdateColor();
				}
			});
		}
	}
	@Override
	public void setWidth(int width) {
		// Only the background is resized, and only once onCreateScene has made it. The width field
		// is left unchanged.
		if(background != null) {
			background.setWidth(width);
		}
	}
	@Override
	public void setHeight(int height) {
		if(background != null) {
			background.setHeight(height);
		}
	}

	@Override
	public Entity getEntity() {
		return this;
	}

	/**
	 * Builds the texts on the first call, then fills them. A null or 0 date shows "none" and an
	 * empty "time ago" text.
	 */
	public void setDate(Long lDate) {

		long timer = System.currentTimeMillis();
		// A null fullTime marks the first call. initFonts needs game, so onCreateResources must
		// come first.
		boolean firstCall = fullTime == null;
		if (firstCall) initFonts(game);
		Log.v(TAG, "initFont" + "=" + (System.currentTimeMillis() - timer));
		
		timer = System.currentTimeMillis();
		if (firstCall) addTexts();
		Log.v(TAG, "addText" + "=" + (System.currentTimeMillis() - timer));
		
		timer = System.currentTimeMillis();

		fullTimeStr = "none";
		
		boolean isCorrectDate = false;
		// A zero timestamp is treated like a missing one.
		if (lDate != null && lDate != 0)
			isCorrectDate = true;

		if (isCorrectDate) {
			fullTimeStr = formatDate(lDate);
		}


		if (fullTime != null) {
			fullTime.setText(fullTimeStr);
			// The text is re-aligned after every change, because its width follows the new string.
			fullTime.setPosition(iconX - fullTime.getFont().getStringWidth(fullTimeStr) - 5 * RingActivity.SCALE, fullTimeY);

		}

		if (isCorrectDate) {
			long t = System.currentTimeMillis();
			TimeTextOptimaizer timeText = null;
			// If TimeTextOptimaizer fails, the error is logged and the day count and time text
			// keep their previous values.
			try { timeText = new TimeTextOptimaizer(lDate);
			} catch (Exception ex) {
				Log.e(TAG, "Refresh view: " + ex.toString());
			}
			if (timeText != null) {
				daysCountStr = timeText.getDays();

				if (daysCount != null) {
					daysCount.setText(daysCountStr);
				} else {
					Log.e(TAG , "'days count' field is not initialised");

				}

				textTimeStr = timeText.getTimeAgo();

				if (textTime != null) {
					textTime.setText(textTimeStr);
				} else {
					Log.e(TAG, "'text time' field is not initialised");
				}

				// The count's width changes with its text, so the group is re-centred.
				setDaysCountLabelPositions();

			}
			Log.v(TAG, "setTime" + "=" + (System.currentTimeMillis() - t));
		} else {
			// With no date the time-ago text is cleared, but the day count keeps its last value.
			textTimeStr = "";
			if (textTime != null) {
				textTime.setText(textTimeStr);
			}
		}
		Log.v(TAG, "rest" + "=" + (System.currentTimeMillis() - timer));
	}

	/**
	 * Centres the count plus the rotated label inside daysCountWidth. For example, width 230,
	 * string width 100 and label thickness 20 give totalWidth 120 and x = 115 - 60 -
	 * firstLetterOffset. daysCountStr must be non-empty.
	 */
	private void setDaysCountLabelPositions() {
		if(daysCount != null && daysAgoLabel != null) {
			float firstLetterOffset = daysCount.getFont().getLetter(daysCountStr.charAt(0)).mOffsetX;
			float countWidth = firstLetterOffset + daysCount.getWidth();
			float inverseAgoWidth = Math.min(daysAgoLabel.getHeight(), daysAgoLabel.getWidth());

			float totalWidth = daysCount.getFont().getStringWidth(daysCountStr) + inverseAgoWidth;
			float daysCountTextX = daysCountWidth/2 - totalWidth/2 + daysCountX - firstLetterOffset;

			daysCount.setPosition(daysCountTextX, daysCountY);
			// The label starts one large-font line height below the count's top, less 20 scaled
			// units, and extends upward from there. The time text is right-aligned with the
			// count's right edge, 100 scaled units lower.
			daysAgoLabel.setPosition(daysCountTextX + countWidth, daysCountY - 20 * RingActivity.SCALE + daysCount.getFont().getLineHeight());

			if(textTime != null) {
				textTime.setPosition(daysCountTextX + countWidth - textTime.getWidth(), daysCountY + 100 * RingActivity.SCALE);
			}
		}
	}

	private String formatDate(Long lDate) {
		// A single static formatter, shared by all blocks, is created on first use with short date
		// and time styles. If formatting fails, the result is an empty string.
		final Date date = new Date(lDate);

		String textDate = "";
		if (format == null) {
			format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		}

		try {
			textDate = format.format(date);
		} catch (Exception ex) {
			Log.e(TAG, "Refresh view: " + ex.toString());
		}
		return textDate;
	}

	public void setIconName(String iconName) {
		// Any existing icon is reset and detached on the calling thread. Passing null leaves the
		// block with no icon, and a non-null name needs game set by onCreateResources.
		if (icon != null) {
			this.icon.reset();
			this.detachChild(icon);
		}
		this.iconFileName = iconName;

		if(iconName != null) {
			loadIcon(iconName);

			if(iconRegion != null) {
				icon = new Sprite(iconX, iconY, iconRegion);
				attachChild(icon);
			}
		}
	}
}
