/*
 * Sets up the ring screen as a single cell, one row by one column and as wide as the camera, and
 * supplies two identical contact content descriptions. The block count is taken from the length of
 * the description array.
 */
package com.lanleria.fullcallersinfo.ui;

import com.lanleria.fullcallersinfo.content.ContentDescription;
import com.lanleria.fullcallersinfo.content.ui.ContactContentView;

public class RingTestActivity extends RingActivity {
	
	@Override
	public int getInformationBlockCount() {
		// getDescriptions builds a new two-element array on each call, so this returns 2.
		return getDescriptions().length;
	}
	
	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getInformationBlockWidth() {
		return (int) CAMERA_WIDTH;
	}

	@Override
	protected ContentDescription[] getDescriptions() {
		ContentDescription[] descriptions = new ContentDescription[]{
				new ContentDescription(null, "contactFetcher", ContactContentView.class),
				new ContentDescription(null, "contactFetcher", ContactContentView.class)
		};
		
		return descriptions;
	}
	
}
