// Stand-in for the AndEngine game engine: changes an entity over time, one update at a time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public interface IEntityModifier {
	void onUpdate(float pSecondsElapsed, IEntity pEntity);
	boolean isFinished();
}
