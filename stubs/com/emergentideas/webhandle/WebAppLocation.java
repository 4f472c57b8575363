// Stand-in for the web framework's view of a Location, written from its callers here.
package com.emergentideas.webhandle;

public class WebAppLocation {

	protected static final String APP_ROOT_LOCATION_ON_DISK = "appRootLocationOnDisk";

	protected Location location;

	public WebAppLocation(Location location) {
		this.location = location;
	}

	public String getAppRootLocationOnDisk() {
		return (String)location.get(APP_ROOT_LOCATION_ON_DISK);
	}

	public void setAppRootLocationOnDisk(String appRoot) {
		location.put(APP_ROOT_LOCATION_ON_DISK, appRoot);
	}
}
