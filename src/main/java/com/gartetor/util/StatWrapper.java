package com.gartetor.util;

/**
 * The statistics of the library products.
 */
public class StatWrapper {
}
