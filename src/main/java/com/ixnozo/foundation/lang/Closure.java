package com.ixnozo.foundation.lang;

/**
 * A piece of work run on one input.
 */
public interface Closure<T> {

	void execute(T input);
}
