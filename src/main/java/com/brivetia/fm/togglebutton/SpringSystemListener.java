package com.brivetia.fm.togglebutton;

public interface SpringSystemListener {


	void onBeforeIntegrate(BaseSpringSystem springSystem);


	void onAfterIntegrate(BaseSpringSystem springSystem);
}
