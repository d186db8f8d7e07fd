/*
 * Shows a contact photo with an outline colour in a SpriteInformationBlock, falling back to a
 * bundled unknown-person image when the data map has no Bitmap.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.ui.SpriteInformationBlock;

import java.util.HashMap;
import java.util.Map;

public class ContactPhotoContentView extends AbstractContentView<SpriteInformationBlock>
{
	public static final String OUTLINE_COLOR_PARAM = "outlineColor";
	public static final String PERSON_PHOTO_PARAM = "personPhoto";
	public static final String CONTENT_VIEW_NAME = "text";
	
	private HashMap<String,String> themeParam;
	private ThemeStyle themeStyle ;
	private Context context;
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		// A non-String value here throws ClassCastException; null leaves the outline alone, and an
		// empty string clears it by passing null.
		String color = (String) data.get(OUTLINE_COLOR_PARAM);

		if (color != null)
		{
			if (!color.equals(""))
				view.setOutlineColor(color);
			else
				view.setOutlineColor(null);
		}
		
		Object bitmap = data.get(PERSON_PHOTO_PARAM);

		if (bitmap instanceof Bitmap)
		{
			view.setImageBitmap(this.context, (Bitmap)bitmap);
		}
		else
		{
			// Uses the context saved by createView, so init must run before refresh; the fallback
			// is decoded again on each such refresh.
			Bitmap b = BitmapFactory.decodeResource(context.getResources(),R.raw.unknown);
			view.setImageBitmap(this.context, b);
		}
		
		return true;
	}

	@Override
	protected SpriteInformationBlock createView(Context context, int blok)
	{
		this.context = context;
		view = new SpriteInformationBlock(blok);
		
		return view;
	}
}
