/*
 * Maps each dialog effect name to an effect class and builds a fresh instance by reflection, so no
 * AnimatorSet is shared between shows.
 */
package com.brivetia.fm.niftydialog;

/**
 * 对话框的出现效果，每次 getAnimator 都新建一个效果实例。
 */
public enum Effectstype {

	Fall(Fall.class),
	Newspager(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Shake(Shake.class),
	Sidefill(SideFall.class),
	Slit(Slit.class);

	private final Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> clazz) {
		effectsClazz = clazz;
	}

	public BaseEffects getAnimator() {
		try {
			// Needs an accessible no-argument constructor on the effect class; any reflection
			// failure is rethrown as an unchecked exception.
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
