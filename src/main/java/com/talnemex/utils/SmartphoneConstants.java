package com.talnemex.utils;

import com.talnemex.smartphone.BindingVariables;

public class SmartphoneConstants {
	/**
	 * The same value ItemTypeMapping passes along with each view type.
	 */
	public final static int smartphoneTypeId = BindingVariables.item;
}
