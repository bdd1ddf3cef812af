/*
 * Empty FragmentActivity subclass that adds no members or behaviour of its own.
 */
package com.solnotro.daily;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity{
}
