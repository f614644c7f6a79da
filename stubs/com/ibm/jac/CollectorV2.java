/*
 * Stand-in for the compliance client's collector base class, which no registry serves.
 * Written from what nw.any.ObjectRightsV1 and RunCollector call, and no more.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class CollectorV2 {

	private static final Logger TRACE = Logger.getLogger(CollectorV2.class.getName());

	// The values set for each parameter name, in the order set.
	private final Hashtable<String, Vector<String>> parameterValues = new Hashtable<>();

	// The texts of the warnings logged through logMessage, in the order logged.
	private final Vector<String> warnings = new Vector<>();

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/**
	 * A new Vector with the values set for the parameter, empty when none: the caller may change
	 * it without changing the values set.
	 */
	public Vector<String> getParameterValues(String name) {
		Vector<String> values = parameterValues.get(name);
		return values == null ? new Vector<>() : new Vector<>(values);
	}

	/** Sets one more value for the parameter. */
	public void addParameterValue(String name, String value) {
		parameterValues.computeIfAbsent(name, k -> new Vector<>()).add(value);
	}

	public Vector<String> getWarnings() {
		return warnings;
	}

	public void logMessage(String id, String catalog, String defaultText, Object[] args) {
		warnings.add(messageText(id, catalog, defaultText, args));
	}

	public Message errorMessage(String id, String catalog, String defaultText) {
		return errorMessage(id, catalog, defaultText, null);
	}

	public Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
		return Message.error(id, messageText(id, catalog, defaultText, args));
	}

	public void entry(Object caller, String method) {
		TRACE.entering(caller.getClass().getName(), method);
	}

	public void exit(Object caller, String method) {
		TRACE.exiting(caller.getClass().getName(), method);
	}

	public void stackTrace(Throwable t, Object caller, String method) {
		System.err.println(caller.getClass().getName() + "." + method + ":");
		t.printStackTrace();
	}

	/**
	 * The entry under the id in the catalog, or the id and the default text where the catalog or
	 * the entry is missing, with the arguments filled in.
	 */
	private static String messageText(String id, String catalog, String defaultText, Object[] args) {
		String text;
		try {
			text = ResourceBundle.getBundle(catalog).getString(id);
		} catch (MissingResourceException e) {
			text = id + " " + defaultText;
		}
		return args == null ? text : MessageFormat.format(text, args);
	}

	/** A table that the collector fills: its name and its columns. */
	public static class CollectorTable {

		private final String name;
		private final Vector<Column> columns = new Vector<>();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.add(column);
		}

		/** The columns in the order added. */
		public Vector<Column> getColumns() {
			return columns;
		}

		/** A column. Its SQL type and length are for the client's database, which is not here. */
		public static class Column {

			private final String name;

			public Column(String name, int sqlType, int length) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}
	}
}
