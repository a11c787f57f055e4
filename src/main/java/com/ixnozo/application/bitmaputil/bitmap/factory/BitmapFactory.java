/*
 * Turns one Bitmap into another; cloneNew hands out a further BitmapFactory.
 */
package com.ixnozo.application.bitmaputil.bitmap.factory;

import android.graphics.Bitmap;

/**
 * 图片处理工厂 <br/>
 * 通过bitmap工厂简单化、统一化图片加载和创建，形成分工体系
 */
public interface BitmapFactory {

	public Bitmap createBitmap(Bitmap bitmap);
	public BitmapFactory cloneNew();
	
}
