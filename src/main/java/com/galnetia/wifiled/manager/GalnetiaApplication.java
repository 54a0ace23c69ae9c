/*
 * Application subclass whose onCreate only runs GalnetiaBaseApplication's startup.
 */
package com.galnetia.wifiled.manager;

import com.galnetia.common.manager.GalnetiaBaseApplication;

public class GalnetiaApplication extends GalnetiaBaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
