package com.talnemex.utils;

import android.os.Bundle;

public class BundleUtils {
	public static boolean bundlesEqual(Bundle b1, Bundle b2) {
		if (b1 == null && b2 == null) {
			return true;
		} else if ((b1 == null && b2 != null) || (b1 != null && b2 == null)
				|| (b1.keySet().size() != b2.keySet().size())) {
			return false;
		}

		for (String s : b1.keySet()) {
			// Values are compared with equals(), so two distinct equal strings count
			// as equal.
			if (b1.get(s) == null ? b2.get(s) != null : !b1.get(s).equals(b2.get(s))) {
				return false;
			}
		}
		return true;
	}
}
