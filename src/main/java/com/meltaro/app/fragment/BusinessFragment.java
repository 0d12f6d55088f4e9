/*
 * An empty support-library Fragment that adds no views or behavior of its own.
 */
package com.meltaro.app.fragment;

import android.support.v4.app.Fragment;

public class BusinessFragment extends Fragment {
}
