package com.bridezo.karaoke1;

import java.util.Arrays;

public class VitekDeviceList {
	// Android ids of the licensed devices; none is issued for this build, so every device is refused.
	private static final String[] DEVICE_IDS = {};

	public static boolean exists(String androidId) {
		// An exact, case-sensitive match. A null id is never found.
		return Arrays.asList(DEVICE_IDS).contains(androidId);
	}
}
