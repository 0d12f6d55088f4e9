/*
 * Screen with no behavior of its own beyond the base activity.
 */
package com.meltaro.app.activity;

import com.meltaro.app.framework.LegendaryActivity;

public class CitiesActivity extends LegendaryActivity {
}
