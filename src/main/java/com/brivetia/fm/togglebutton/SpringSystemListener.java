/*
 * Callback interface handed the spring system before and after each integration step.
 */
package com.brivetia.fm.togglebutton;

import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener {


	void onBeforeIntegrate(BaseSpringSystem springSystem);


	void onAfterIntegrate(BaseSpringSystem springSystem);
}
