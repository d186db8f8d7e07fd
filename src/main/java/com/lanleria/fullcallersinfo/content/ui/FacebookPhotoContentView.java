/*
 * Puts the Bitmap found under data key "pic1" into a SpriteInformationBlock.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanleria.fullcallersinfo.ui.SpriteInformationBlock;

import java.util.Map;

public class FacebookPhotoContentView extends AbstractContentView<SpriteInformationBlock>
{
	private Context context;
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		// A non-Bitmap value throws ClassCastException; null keeps the current image.
		Bitmap o = (Bitmap) data.get("pic1");
		
		if (o != null) {
			view.setImageBitmap(context, o);	
		}
		
		return true;
	}

	@Override
	protected SpriteInformationBlock createView(Context context, int blok)
	{
		// Kept for refresh, which passes it to setImageBitmap.
		this.context = context;
		this.view = new SpriteInformationBlock(blok);
		return this.view;
	}
}
