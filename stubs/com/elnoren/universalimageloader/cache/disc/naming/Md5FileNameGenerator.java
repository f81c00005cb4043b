/*
 * Stand-in for the product's copy of the Universal Image Loader: names cached files by the MD5 of
 * their URL, through the served Universal Image Loader.
 */
package com.elnoren.universalimageloader.cache.disc.naming;

public class Md5FileNameGenerator extends
		com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
