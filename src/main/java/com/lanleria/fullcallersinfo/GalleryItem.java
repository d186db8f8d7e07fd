/*
 * Serializable gallery entry: a drawable id, an overlay id that stays UNDEFINED (-1) when absent,
 * and a numeric id that defaults to 0.
 */
package com.lanleria.fullcallersinfo;

import java.io.Serializable;

public class GalleryItem implements Serializable {
	private static final long serialVersionUID = -2210884255139521937L;
	
	public static final int UNDEFINED = -1; 
	public int imageId = UNDEFINED;
	public int overlayImageId = UNDEFINED;
	public long id;
	
	
	public GalleryItem( int imageId ) {
		this.imageId = imageId;
	}
	
	public GalleryItem( long id, int imageId ) {
		this.imageId = imageId;
		this.id = id;
	}
	

}
