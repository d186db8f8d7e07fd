// Stand-in for the AndEngine game engine: a texture that is loaded through the texture manager.
package org.andengine.opengl.texture;

public interface ITexture {
	void load(TextureManager pTextureManager);
}
