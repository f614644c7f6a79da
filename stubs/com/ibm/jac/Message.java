/*
 * Stand-in for the compliance client's Message, which no registry serves: the rows of one
 * table, or an error in their place.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

	private final String tableName;
	private final String errorId;
	private final String errorText;
	private final Vector dataVector = new Vector();

	/** A table's Message. Element 0 of its data vector is the String[] of column names. */
	public Message(String tableName) {
		this(tableName, null, null);
	}

	private Message(String tableName, String errorId, String errorText) {
		this.tableName = tableName;
		this.errorId = errorId;
		this.errorText = errorText;
	}

	static Message error(String id, String text) {
		return new Message(null, id, text);
	}

	public String getTableName() {
		return tableName;
	}

	/** Element 0 is the String[] of column names, the later elements the Object[] rows. */
	public Vector getDataVector() {
		return dataVector;
	}

	/** The message id of an error, null for a table. */
	public String getErrorId() {
		return errorId;
	}

	public String getErrorText() {
		return errorText;
	}
}
