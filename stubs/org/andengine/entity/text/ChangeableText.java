// Stand-in for the AndEngine game engine: a text entity whose text can change, sized by its font.
// Nothing is drawn.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;

public class ChangeableText extends Entity {
	private final Font mFont;
	/** The length of the first text: longer texts are cut to it. */
	private final int mMaxLength;
	private String mText;

	public ChangeableText(float pX, float pY, Font pFont, String pText) {
		super(pX, pY);
		mFont = pFont;
		mMaxLength = pText.length();
		setText(pText);
	}

	public Font getFont() {
		return mFont;
	}

	public String getText() {
		return mText;
	}

	/** As wide as its widest line, as high as its lines. */
	public void setText(String pText) {
		mText = pText.length() > mMaxLength ? pText.substring(0, mMaxLength) : pText;
		setWidth(mFont.getStringWidth(mText));
		setHeight(mFont.getLineHeight() * mText.split("\n").length);
	}
}
