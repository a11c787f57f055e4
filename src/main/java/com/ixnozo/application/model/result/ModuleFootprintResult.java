/*
 * Gson holder for per-module study records. The nested Module is a different type from the
 * courseware Module of this package and shares only its name, so imports must pick the right one.
 */
package com.ixnozo.application.model.result;

import java.util.List;

/**
 * Answer of findModuleFootprint: {"modules": [...]}.
 */
public class ModuleFootprintResult {

	private List<Module> modules;

	public List<Module> getModules() {
		return modules;
	}

	/**
	 * The study record of one module.
	 */
	public static class Module {

		private String title;
		private int score;
		private int duration;
		private String lastStudyTime;
		private int progress;

		public String getTitle() {
			return title;
		}

		public int getScore() {
			return score;
		}

		public int getDuration() {
			return duration;
		}

		public String getLastStudyTime() {
			return lastStudyTime;
		}

		public int getProgress() {
			return progress;
		}
	}
}
