/*
 * Seven task priority levels; UI levels are declared before background ones.
 */
package com.ixnozo.application.bitmaputil.task;

/**
 * 任务优先级
 */
public enum Priority {

	UI_TOP, UI_NORMAL, UI_LOW, DEFAULT, BG_TOP, BG_NORMAL, BG_LOW;

}
