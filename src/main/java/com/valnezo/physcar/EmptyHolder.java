/*
 * A final class with no fields or methods.
 */
package com.valnezo.physcar;

public final class EmptyHolder {
}
