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
			// Values are compared by reference, not equals(), so two distinct equal strings count
			// as different.
			if (b1.get(s) != b2.get(s)) {
				return false;
			}
		}
		return true;
	}
}
