/*
 * Abstract base type with no members; subclasses inherit nothing but the type.
 */
package com.ixnozo.application.model.command;

public abstract class Command {

	
}
