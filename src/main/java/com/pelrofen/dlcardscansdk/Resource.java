package com.pelrofen.dlcardscansdk;

/**
 * Texts the scan screen shows without a resource of its own.
 */
final class Resource {
	private Resource() {
	}

	/**
	 * The message of the dialog shown when the camera cannot be opened.
	 */
	static String getCameraErrorString() {
		return "无法打开相机，请检查相机权限后重试";
	}
}
