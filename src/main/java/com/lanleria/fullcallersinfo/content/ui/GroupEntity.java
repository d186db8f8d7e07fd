/*
 * AndEngine entity that hands its colour down to its children, dimming text children unless the
 * group is white.
 */
package com.lanleria.fullcallersinfo.content.ui;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.ChangeableText;

public class GroupEntity extends Entity
{
	public void updateColor()
	{
		onUpdateColor();
	}
	
	@Override
	protected void onUpdateColor()
	{
		if(mChildren != null) {
			// Text children stay fully visible only when the group color is white
			float floatColor = 0.05f;
			// Exact float comparison: only red, green and blue all exactly 1 count as white.
			if (getColor().getRed() == 1 && getColor().getGreen() == 1 && getColor().getBlue() == 1)
				floatColor = 1;
			for(IEntity e : this.mChildren)
			{
				if (e instanceof ChangeableText) {
					e.setAlpha(floatColor);
				} else {
					e.setColor(getColor());
				}
			}
		}
	}
}
