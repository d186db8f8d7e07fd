// Stand-in for the AndEngine game engine: the measures of one letter of a font.
package org.andengine.opengl.font;

public class Letter {
	public final char mCharacter;
	/** From the pen position to the left edge of the glyph. */
	public final float mOffsetX;

	public Letter(char pCharacter, float pOffsetX) {
		mCharacter = pCharacter;
		mOffsetX = pOffsetX;
	}
}
