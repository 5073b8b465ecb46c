/*
 * A read-only Serializable offer whose fields are all strings, VersionCode included, so it must be
 * parsed before PacketManagerImp's int version checks can use it.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * A pushed update offer: the package, its new version code, its name and the download URL.
 */
public class UpdateMessage implements Serializable {

	private String PackageCode;
	private String VersionCode;
	private String PackageName;
	private String Url;

	public String getPackageCode() {
		return PackageCode;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public String getPackageName() {
		return PackageName;
	}

	public String getUrl() {
		return Url;
	}
}
