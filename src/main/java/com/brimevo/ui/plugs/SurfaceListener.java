/*
 * Declares an empty class with no fields or methods.
 */
package com.brimevo.ui.plugs;

public class SurfaceListener {
}
