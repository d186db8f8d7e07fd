// Stand-in for the AndEngine game engine: a font of a Typeface at a size and colour, measuring
// texts as Android's Paint does. Nothing is drawn.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;

public class Font {
	private final ITexture mTexture;
	private final Paint mPaint = new Paint();

	public Font(ITexture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		mTexture = pTexture;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	/** Loads the font's texture and registers the font; returns this font. */
	public Font load(TextureManager pTextureManager, FontManager pFontManager) {
		mTexture.load(pTextureManager);
		pFontManager.loadFont(this);
		return this;
	}

	/** The width of the widest line. */
	public synchronized float getStringWidth(String pText) {
		float width = 0;
		for (String line : pText.split("\n")) {
			width = Math.max(width, mPaint.measureText(line));
		}
		return width;
	}

	public synchronized float getLineHeight() {
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		return metrics.descent - metrics.ascent;
	}

	public synchronized Letter getLetter(char pCharacter) {
		Rect bounds = new Rect();
		mPaint.getTextBounds(String.valueOf(pCharacter), 0, 1, bounds);
		return new Letter(pCharacter, bounds.left);
	}
}
