package com.norlano.lw.nexus4dots.lw;

/**
 * Declares a class with no fields or methods.
 */
class EmptyHolder {
}
