package com.solnotro.daily.views;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Bitmaps picked for the First being edited, shared by FirstActivity and its grid. */
public class Bimp {
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
}
