/*
 * Draws a photo block for the ring scene: an optional themed background and a square photo sprite
 * inside a group entity. The constructor reads the background file, outline colour, photo position
 * and photo size from the theme parameters for its index, scaled by RingActivity.SCALE.
 * onCreateResources loads the textures, showing a loading image until a bitmap is set, and
 * onCreateScene attaches the sprites. setImageBitmap may be called before or after those steps: it
 * scales the photo, and once an atlas exists it rebuilds the texture with an outline and swaps in
 * a new sprite, on the scene's update thread when a scene is known.
 */
package com.lanleria.fullcallersinfo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.content.ui.GroupEntity;
import com.lanleria.fullcallersinfo.content.ui.InformationBlock;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;

import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.OutlineBitmapTextureAtlasSourceDecorator;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape.RectangleBitmapTextureAtlasSourceDecoratorShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class SpriteInformationBlock implements InformationBlock {

	String fileName;
	private Bitmap bitmap;
	/**
	 * Default values in unscaled units, used when the theme has no "photoX", "photoY" or
	 * "iconWidth"; the constructor replaces them with scaled values.
	 */
	protected float iconX = 23;
	protected float iconY = 10;
	protected int iconWidth = 185;
	private ITextureRegion bgRegion;
	private ITextureRegion spriteTextureRegion;
	private Sprite bgSprite;
	private Sprite sprite;
	GroupEntity entity;
	private BitmapTextureAtlas textureAtlas;
	/**
	 * Colour string passed to Color.parseColor; it defaults to "#ffffff" when the theme gives
	 * none.
	 */
	String outlineColor;
	Scene scene;
	
	public SpriteInformationBlock(int index) {
		Map<String, String> map = ThemeHolder.getInstance().getBlockParam(index);

		this.fileName = map.get("background");
		this.outlineColor = map.get("outlineColor");
		if (outlineColor == null)
			outlineColor = "#ffffff";
		// Each theme value is multiplied by SCALE, so with photoX absent and SCALE 2, iconX
		// becomes 46.
		iconX = Utils.getIntegerParam(map, "photoX", iconX) * RingActivity.SCALE;
		iconY = Utils.getIntegerParam(map, "photoY", iconY) * RingActivity.SCALE;
		iconWidth = (int) (Utils.getIntegerParam(map, "iconWidth", iconWidth) * RingActivity.SCALE);
	}

	@Override
	public void onCreateResources(BaseGameActivity game) {
		textureAtlas = new BitmapTextureAtlas(500, 500, TextureOptions.BILINEAR);
		// Without a bitmap the loading image is shown; a bitmap set before this call is built into
		// the texture instead.
		if (bitmap == null)
		{
			spriteTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(textureAtlas, game, "loading_photo.png", 0, 0);
		}
		else
		{
			setupImageBitmap(game);
		}
		textureAtlas.load(game.getTextureManager());

		// The background is optional: with no "background" entry there is no bgRegion, and
		// setWidth and setHeight then do nothing.
		if (fileName != null) {
			BitmapTextureAtlas bgTextureAtlas = new BitmapTextureAtlas(230, 230,
					TextureOptions.BILINEAR);
			bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					bgTextureAtlas, game, fileName, 0, 0);
			bgTextureAtlas.load(game.getTextureManager());
		}
		
		entity = new GroupEntity();
	}

	@Override
	public void onCreateScene(Scene scene) {
		this.scene = scene;
		// The photo sprite is attached last so that it draws over the background.
		sprite = new Sprite(iconX, iconY, spriteTextureRegion);

		if (bgRegion != null) {
			bgSprite = new Sprite(0, 0, bgRegion);
			// The photo is sized to iconWidth square only in this branch; without a background it
			// keeps its texture's size.
			setSpriteDimension();
			entity.attachChild(bgSprite);
		}

		entity.attachChild(sprite);
	}

	private void setSpriteDimension() {
		if (sprite != null) {
			sprite.setWidth(iconWidth);
			sprite.setHeight(iconWidth);
		}
	}

	@Override
	public void setWidth(int width) {
		if (bgSprite != null)
			bgSprite.setWidth(width);
	}

	@Override
	public void setHeight(int height) {
		if (bgSprite != null)
			bgSprite.setHeight(height);
	}

	@Override
	public Entity getEntity() {
		return entity;
	}

	public void setImageBitmap(Context context, Bitmap bitmap) {
		// The photo is scaled to iconWidth on both sides, so a source that is not square is
		// stretched.
		this.bitmap = Bitmap.createScaledBitmap(bitmap, iconWidth, iconWidth, true);
		
		// Before onCreateResources there is no atlas, so the bitmap is only stored and is picked
		// up there.
		if (textureAtlas != null)
		{
			textureAtlas.clearTextureAtlasSources();
			setupImageBitmap(context);
		}
	}

	protected void setupImageBitmap(Context context) {
		// The old atlas is cleared and unloaded before a new one is built for the new photo.
		textureAtlas.clearTextureAtlasSources();
		((BaseGameActivity) context).getTextureManager().unloadTexture(textureAtlas);
		
		// A fresh atlas is made for each photo, and the previous one is unloaded. Its 500x500 size
		// must be at least iconWidth square.
		textureAtlas = new BitmapTextureAtlas(500, 500, TextureOptions.BILINEAR);
		// The resource only serves as a placeholder; the loaded bitmap is replaced by the current photo
		ResourceBitmapTextureAtlasSource personSource = new ResourceBitmapTextureAtlasSource(context, R.raw.unknown) {
			@Override
			public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
				// Returns the bitmap field as it is when the load runs, not as it was when this
				// source was made.
				return SpriteInformationBlock.this.bitmap;
			}
			
			@Override
			public int getWidth() {
				return iconWidth;
			}
			
			@Override
			public int getHeight() {
				return iconWidth;
			}
		};
		// Because the constructor gives a default colour, this branch runs unless
		// setOutlineColor(null) was called.
		if (outlineColor != null)
		{
			OutlineBitmapTextureAtlasSourceDecorator outlineTextureAtlasSourceDecorator = new OutlineBitmapTextureAtlasSourceDecorator(
					personSource,
					RectangleBitmapTextureAtlasSourceDecoratorShape
							.getDefaultInstance(), Color.parseColor(outlineColor));

			spriteTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromSource(textureAtlas,
							outlineTextureAtlasSourceDecorator, 0, 0);
		}
		else
			spriteTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromSource(textureAtlas,
							personSource, 0, 0);
		
		final BaseGameActivity game = (BaseGameActivity) context;
		// When no sprite exists yet, onCreateScene later builds one from the new region.
		if (sprite != null) {
			if (scene != null)
			{
				// Once a scene exists, loading the atlas and swapping the sprite are posted to the
				// scene's update thread instead of running on the caller's thread.
				scene.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						textureAtlas.load(game.getTextureManager());
						attachNewSprite();
					}
				});
			}
			else
				attachNewSprite();
		}
	}

	/**
	 * The old sprite is reset and detached, a new one is built at the same place from the new
	 * region and sized to iconWidth, and updateColor is then called on the group.
	 */
	private void attachNewSprite() {
		sprite.reset();
		entity.detachChild(sprite);
		sprite = new Sprite(iconX, iconY, spriteTextureRegion);
		setSpriteDimension();
		entity.attachChild(sprite);
		
		entity.updateColor();
	}

	/**
	 * Takes effect at the next setupImageBitmap; the current texture keeps the outline it was
	 * built with.
	 */
	public void setOutlineColor(String color) {
		this.outlineColor = color;
	}

}
