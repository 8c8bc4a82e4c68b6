package com.talnemex.utils;

import com.talnemex.smartphone.BindingVariables;

public class SmartphoneConstants {
	/**
	 * The same value ItemTypeMapping passes along with each view type.
	 */
	public final static int smartphoneTypeId = BindingVariables.item;

	/**
	 * The binding variable that takes the screen's presenter.
	 */
	public final static int presenter = BindingVariables.presenter;
}
