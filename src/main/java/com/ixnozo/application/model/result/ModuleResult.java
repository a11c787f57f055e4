/*
 * Gson holder; modules is null when the answer lacks that key.
 */
package com.ixnozo.application.model.result;

import java.util.List;

/**
 * Answer of findCourseModules: {"modules": [...]}.
 */
public class ModuleResult {

	private List<Module> modules;

	public List<Module> getModules() {
		return modules;
	}
}
