package com.ixnozo.application.model.command;

import java.util.List;

/**
 * The stored study records of one user, sent as JSON in the form field "record".
 */
public class RecordCommand extends Command {

	private String token;
	private List<Record> record;

	public void setToken(String token) {
		this.token = token;
	}

	public void setRecord(List<Record> record) {
		this.record = record;
	}
}
