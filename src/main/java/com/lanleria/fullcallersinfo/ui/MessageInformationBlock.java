/*
 * Draws a fixed-size information panel for the ring scene: a background image, an icon at the top
 * right, a large count with a rotated "days ago" caption, a time label and a full date-time label.
 * onCreateResources must run first; it loads the two textures and four fonts and builds the text
 * entities. onCreateScene then wraps the textures in sprites and attaches everything as children
 * of this entity. All sizes and positions are multiplied by RingActivity.SCALE, colour changes are
 * passed to every child, and width or height changes apply only to the background.
 */
package com.lanleria.fullcallersinfo.ui;

import android.graphics.Color;

import com.lanleria.fullcallersinfo.content.ui.InformationBlock;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.ChangeableText;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class MessageInformationBlock extends Entity implements InformationBlock {

	/**
	 * Asset path of the background image, loaded into region.
	 */
	String fileName;
	/**
	 * Asset path of the icon image, loaded into iconRegion.
	 */
	String iconFileName;
	int width;
	ITextureRegion region;
	public Sprite background;
	private Sprite icon;
	private ITextureRegion iconRegion;
	private ChangeableText days;
	private ChangeableText daysCount;
	private ChangeableText textTime;
	private ChangeableText fullTime;
	private float iconX;
	
	public MessageInformationBlock(String fileName, String iconFileName) {
		super();
		this.fileName = fileName;
		this.iconFileName = iconFileName;
		// The block is 225 scaled units wide, and the icon sits 60 scaled units in from the right
		// edge, so with SCALE 1 iconX is 165.
		this.width = (int) (225 * RingActivity.SCALE);
		this.iconX = width - 60*RingActivity.SCALE;
	}

	@Override
	public void onCreateResources(BaseGameActivity game) {
		// The background asset is placed at the origin of a 300x300 atlas, and the icon asset at
		// the origin of a 50x50 atlas.
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(300, 300,
				TextureOptions.BILINEAR);
		region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				textureAtlas, game, fileName, 0, 0);
		textureAtlas.load(game.getTextureManager());
		
		BitmapTextureAtlas smsIconTextureAtlas = new BitmapTextureAtlas(50, 50,
				TextureOptions.BILINEAR);
		iconRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				smsIconTextureAtlas, game, iconFileName, 0, 0);
		smsIconTextureAtlas.load(game.getTextureManager());

		initFonts(game);
	}

	/**
	 * Four fonts, each on its own texture: two sizes of CaviarDreams for the count and caption,
	 * and two sizes of Days for the labels.
	 */
	private Font smallLabelFont;
	private Font labelFont;
	private Font font;
	private Font largeFont;
	
	private void initFonts(BaseGameActivity game) {
		ITexture fontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR);
		ITexture largeFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR);

		ITexture labelFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR);
		ITexture smallLabelFontTexture = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR);
		
		font = FontFactory.createFromAsset(fontTexture,
				game, "CaviarDreams.ttf", 20*RingActivity.SCALE, true,
				Color.WHITE).load(game.getTextureManager(),
				game.getFontManager());
		
		largeFont = FontFactory.createFromAsset(largeFontTexture,
				game, "CaviarDreams.ttf", 110*RingActivity.SCALE, true,
				Color.WHITE).load(game.getTextureManager(),
				game.getFontManager());

		labelFont = FontFactory.createFromAsset(labelFontTexture,
				game, "Days.otf", 15*RingActivity.SCALE, true, Color.WHITE).load(
				game.getTextureManager(), game.getFontManager());
		smallLabelFont = FontFactory.createFromAsset(smallLabelFontTexture,
				game, "Days.otf", 12*RingActivity.SCALE, true,
				Color.WHITE).load(game.getTextureManager(),
				game.getFontManager());
		
		// The count text is also used to measure where the caption goes.
		String sDayCount = "02";
		
		daysCount = new ChangeableText(50*RingActivity.SCALE, 50*RingActivity.SCALE, largeFont,
				sDayCount);

		// The caption starts just right of the count's measured width, 30 scaled units plus one
		// large-font line height down; rotating it -90 degrees about its top-left corner makes it
		// run upward beside the digits.
		days = new ChangeableText(50*RingActivity.SCALE + daysCount.getFont()
				.getStringWidth(sDayCount), 30*RingActivity.SCALE + daysCount.getFont()
				.getLineHeight(), font, "days ago");
		days.setRotationCenter(0, 0);
		days.setRotation(-90);
		
		textTime = new ChangeableText(50 * RingActivity.SCALE, 150 * RingActivity.SCALE, labelFont, "12 hrs : 35 min");
		
		String strFullTime = "23:15 30.12.2011";
		// The date is right-aligned to end 5 scaled units left of the icon, because its measured
		// width is subtracted from iconX.
		fullTime = new ChangeableText(iconX - smallLabelFont.getStringWidth(strFullTime) - 5*RingActivity.SCALE, 10*RingActivity.SCALE, smallLabelFont, strFullTime);
	}

	@Override
	public void onCreateScene(Scene scene) {
		this.background = new Sprite(0, 0, region);
		this.icon = new Sprite(iconX, 5*RingActivity.SCALE, iconRegion);

		// Children are drawn in the order they are attached, so the background goes first and the
		// texts and icon are drawn over it.
		attachChild(background);
		
		attachChild(days);
		attachChild(daysCount);
		
		attachChild(textTime);
		attachChild(fullTime);

		attachChild(icon);
	}

	/**
	 * Copies this entity's colour to every child, so tinting the block tints all its parts.
	 */
	@Override
	protected void onUpdateColor() {
		if (mChildren != null) {
			for (IEntity entity : mChildren) {
				entity.setColor(getColor());
			}
		}
	}

	/**
	 * Only the background is resized; the texts and the icon keep their positions and sizes.
	 */
	@Override
	public void setWidth(int width) {
		background.setWidth(width);
	}
	
	@Override
	public void setHeight(int height) {
		background.setHeight(height);
	}

	/**
	 * The block itself is the entity attached to the scene.
	 */
	@Override
	public Entity getEntity() {
		return this;
	}
}
