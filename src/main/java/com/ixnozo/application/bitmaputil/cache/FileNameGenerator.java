/*
 * Contract that maps an image URI string to a file name.
 */
package com.ixnozo.application.bitmaputil.cache;

/**
 * 文件名生成器
 */
public interface FileNameGenerator {

	public String generate(String imageUri);
	
}
