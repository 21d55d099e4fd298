/*
 * Holds the display panel's zoom scale and x/y translation as an Observable. Each setter marks the
 * object changed only when the new value differs, and observers hear of it only when a caller
 * invokes notifyObservers. Scale starts at 1.0 and both translations start at 0.
 */
package com.oracle.vdc.android;

import java.util.Observable;

/**
* Holds the zoom state of the display panel and notes when it changes.
*/
public class ZoomState extends Observable {
	private float scaleFactor = 1.0f;
	private float xTranslation = 0;
	private float yTranslation = 0;

	public void setScaleFactor(float f) {
		if (scaleFactor != f) {
			scaleFactor = f;
			setChanged();
		}
	}

	public void setXTranslation(float f) {
		if (xTranslation != f) {
			xTranslation = f;
			setChanged();
		}
	}

	public void setYTranslation(float f) {
		if (yTranslation != f) {
			yTranslation = f;
			setChanged();
		}
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public float getXTranslation() {
		return xTranslation;
	}

	public float getYTranslation() {
		return yTranslation;
	}
}
