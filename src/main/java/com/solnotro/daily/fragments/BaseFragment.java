/*
 * An empty subclass of the platform Fragment that adds no state or behaviour.
 */
package com.solnotro.daily.fragments;

import android.app.Fragment;

public class BaseFragment extends Fragment{

}
