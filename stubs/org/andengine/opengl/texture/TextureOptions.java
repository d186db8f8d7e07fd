// Stand-in for the AndEngine game engine: how a texture is sampled (nothing is drawn here).
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
