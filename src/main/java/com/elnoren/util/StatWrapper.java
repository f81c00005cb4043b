/*
 * Only a public static Class field, null until something assigns it.
 */
package com.elnoren.util;

/**
 * Holds the class that takes the product's statistics calls.
 */
public class StatWrapper {

	public static Class<?> proxy;
}
