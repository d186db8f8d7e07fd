/*
 * A rotation-by modifier that, when it initialises on an entity, also sets that entity's rotation
 * center to the point given at construction, so the entity turns about that point.
 */
package com.lanleria.fullcallersinfo.ui;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.RotationByModifier;

public class RingRotation extends RotationByModifier {

	/**
	 * Rotation center in the entity's local coordinates.
	 */
	private float mRotationCenterX;
	private float mRotationCenterY;

	public RingRotation(float pDuration, float pRotationConstant,
			float rotationCenterX, float rotationCenterY) {
		super(pDuration, pRotationConstant);

		this.mRotationCenterX = rotationCenterX;
		this.mRotationCenterY = rotationCenterY;
	}

	@Override
	protected void onManagedInitialize(IEntity pEntity) {
		super.onManagedInitialize(pEntity);

		pEntity.setRotationCenter(this.mRotationCenterX, this.mRotationCenterY);
	}
}
