// Stand-in for the AndEngine game engine: an entity of the scene tree with position, size,
// rotation about a centre, colour and alpha, visibility, children and modifiers. Nothing is drawn.
package org.andengine.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	/** Created on the first attachChild. */
	protected List<IEntity> mChildren;
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private IEntity mParent;
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private float mRotation;
	private float mRotationCenterX;
	private float mRotationCenterY;
	private Color mColor = new Color(1, 1, 1, 1);
	private boolean mVisible = true;

	public Entity() {
	}

	public Entity(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setWidth(float pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(float pHeight) {
		mHeight = pHeight;
	}

	@Override
	public float getRotation() {
		return mRotation;
	}

	/** In degrees, clockwise, about the rotation centre. */
	@Override
	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	@Override
	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY) {
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	public Color getColor() {
		return mColor;
	}

	@Override
	public void setColor(Color pColor) {
		// This stub keeps the caller's Color object itself, so later changes to it change the
		// entity, while AndEngine copies the values into the entity's own colour.
		mColor = pColor;
		onUpdateColor();
	}

	public void setColor(float pRed, float pGreen, float pBlue) {
		setColor(new Color(pRed, pGreen, pBlue, mColor.getAlpha()));
	}

	public float getAlpha() {
		return mColor.getAlpha();
	}

	@Override
	public void setAlpha(float pAlpha) {
		setColor(new Color(mColor.getRed(), mColor.getGreen(), mColor.getBlue(), pAlpha));
	}

	/** Called after each change of colour or alpha. */
	protected void onUpdateColor() {
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(IEntity pParent) {
		mParent = pParent;
	}

	public void attachChild(IEntity pEntity) {
		if (mChildren == null) {
			mChildren = new CopyOnWriteArrayList<IEntity>();
		}
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public boolean detachChild(IEntity pEntity) {
		if (mChildren == null || !mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	public int getChildCount() {
		return mChildren == null ? 0 : mChildren.size();
	}

	public IEntity getChildByIndex(int pIndex) {
		return mChildren.get(pIndex);
	}

	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	/** Drops the modifiers and shows the entity again, unturned and white. */
	public void reset() {
		// Modifiers are dropped, not reset, and children are left as they are, while AndEngine's
		// reset resets each modifier and child too.
		mEntityModifiers.clear();
		mVisible = true;
		mRotation = 0;
		setColor(new Color(1, 1, 1, 1));
	}

	/** Runs the modifiers (dropping the finished ones), then updates the children. */
	@Override
	public void onUpdate(float pSecondsElapsed) {
		for (IEntityModifier modifier : mEntityModifiers) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) {
				mEntityModifiers.remove(modifier);
			}
		}
		if (mChildren != null) {
			for (IEntity child : mChildren) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pSceneX, float pSceneY) {
		float[] point = mParent == null ? new float[] { pSceneX, pSceneY }
				: mParent.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		float x = point[0] - mX - mRotationCenterX;
		float y = point[1] - mY - mRotationCenterY;
		double angle = Math.toRadians(-mRotation);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		return new float[] { x * cos - y * sin + mRotationCenterX, x * sin + y * cos + mRotationCenterY };
	}
}
