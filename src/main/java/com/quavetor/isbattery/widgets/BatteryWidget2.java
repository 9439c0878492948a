/*
 * Only changes size to 1, doubling the drawn bitmap to 256x128.
 */
package com.quavetor.isbattery.widgets;

/**
 * The 4x2 home-screen widget: as BatteryWidget1, drawn on the larger frame.
 */
public class BatteryWidget2 extends BatteryWidget1 {

	public BatteryWidget2() {
		size = 1;
	}
}
