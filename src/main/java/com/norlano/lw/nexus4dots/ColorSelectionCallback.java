/*
 * Empty interface passed to ColorWheelView's constructor, which does not keep it.
 */
package com.norlano.lw.nexus4dots;

public interface ColorSelectionCallback {

}
