/*
 * Builds a background StateListDrawable from one colour string: a normal gradient based on that
 * colour with a thin dark border, and fixed blue gradients for the pressed and selected states.
 */
package com.valtaren.weeky;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class customDrawable {

	public StateListDrawable customStateDrawable(String color){
		// Keeps everything after the first three characters and puts alpha DD in front, so
		// #FF336699 becomes #DD336699; parseColor throws IllegalArgumentException on text it
		// cannot read.
		String coloralpha="#DD"+color.substring(3);
		
		//pressed false selected false - estado normal del elemento.
		int[] exp1State1Colors = new int[] { Color.parseColor(coloralpha), Color.parseColor(color), Color.parseColor(coloralpha) };
		// Three stops run bottom to top: the translucent variant at both ends and the given colour
		// in the middle.
		GradientDrawable exp1 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, exp1State1Colors);       
		exp1.setStroke(1, 0xA0000000);
		//pressed true - cuando el elemento está presionado
		int[] exp2State1Colors = new int[] { Color.parseColor("#5290C3"), Color.parseColor("#78a4c9"), Color.parseColor("#6f9fc7") };
		GradientDrawable exp2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, exp2State1Colors);
		//selected true - cuando el elemento está seleccionado.
		int[] exp3State1Colors = new int[] { Color.parseColor("#72b0e3"), Color.parseColor("#98c4e9"), Color.parseColor("#8fafe7") };
		GradientDrawable exp3 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, exp3State1Colors);
		
		StateListDrawable exp=new StateListDrawable();
		// The first matching entry wins: normal needs neither pressed nor selected, and pressed
		// comes before selected, so a view that is both pressed and selected shows the pressed
		// gradient.
		exp.addState(new int[] {-android.R.attr.state_pressed,-android.R.attr.state_selected},exp1);
		exp.addState( new int[] {android.R.attr.state_pressed},    exp2 );   
		exp.addState( new int[] {android.R.attr.state_selected}, exp3);
		
		return exp;
	}
}
