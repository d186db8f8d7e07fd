// Stand-in for the AndEngine game engine: a part of a texture, sized by the image placed there.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getWidth();
	float getHeight();
}
