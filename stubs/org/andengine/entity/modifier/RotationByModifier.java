// Stand-in for the AndEngine game engine: turns an entity by a given angle over a duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class RotationByModifier implements IEntityModifier {
	private final float mDuration;
	private final float mRotation;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private float mFromRotation;
	private boolean mInitialized;

	public RotationByModifier(float pDuration, float pRotation) {
		this(pDuration, pRotation, (pSecondsElapsed, pTotal) -> pTotal == 0 ? 1 : pSecondsElapsed / pTotal);
	}

	public RotationByModifier(float pDuration, float pRotation, IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mRotation = pRotation;
		mEaseFunction = pEaseFunction;
	}

	/** Called with the entity on the modifier's first update, before it turns it. */
	protected void onManagedInitialize(IEntity pEntity) {
		mFromRotation = pEntity.getRotation();
	}

	@Override
	public void onUpdate(float pSecondsElapsed, IEntity pEntity) {
		if (isFinished()) {
			return;
		}
		if (!mInitialized) {
			mInitialized = true;
			onManagedInitialize(pEntity);
		}
		mSecondsElapsed = Math.min(mDuration, mSecondsElapsed + pSecondsElapsed);
		// Sets an absolute angle from the first update's rotation, overwriting turns made
		// meanwhile, while AndEngine adds each step's change to the current rotation.
		pEntity.setRotation(mFromRotation + mRotation * mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
	}

	@Override
	public boolean isFinished() {
		return mInitialized && mSecondsElapsed >= mDuration;
	}
}
