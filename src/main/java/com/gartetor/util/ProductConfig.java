/*
 * Static mutable fields that stay 0 or null until some code assigns them.
 */
package com.gartetor.util;

/**
 * The product's id, version and client type for the store.
 */
public class ProductConfig {

	public static int productId;
	public static String version;
	public static String clientType;
}
