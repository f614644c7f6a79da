/*
 * Stand-in for the compliance client's part in a run: loads a collector by class name, shows what
 * it declares, sets its parameters, runs it and prints what it returns.
 *
 * java -DSCM_NDS_TREE=<tree file> [-DSCM_NDS_AUTH_STATUS=...] -cp target/classes
 *      com.ibm.jac.RunCollector <collector class> [NAME=VALUE ...]
 */
package com.ibm.jac;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringJoiner;
import java.util.Vector;

public class RunCollector {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			usage();
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + String.join(", ", collector.getCompatibleOS()));
		System.out.println("Parameters: " + String.join(", ", collector.getParameters()));
		System.out.println(description(args[0], collector));

		// NAME=VALUE, split at the first '='; a name given twice gets two values.
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq <= 0) {
				usage();
			}
			collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		Message[] messages = collector.executeV2();
		for (String warning : collector.getWarnings()) {
			System.out.println("WARNING " + warning);
		}
		for (Message message : messages) {
			if (message.getErrorId() != null) {
				System.out.println("ERROR " + message.getErrorText());
				continue;
			}
			System.out.println();
			System.out.println(message.getTableName());
			Vector data = message.getDataVector();
			System.out.println(String.join(" | ", (String[]) data.elementAt(0)));
			for (int i = 1; i < data.size(); i++) {
				StringJoiner row = new StringJoiner(" | ");
				for (Object value : (Object[]) data.elementAt(i)) {
					row.add(String.valueOf(value));
				}
				System.out.println(row);
			}
		}
	}

	/** The "description" entry of the collector's catalog, else the collector's own description. */
	private static String description(String className, CollectorV2 collector) {
		try {
			return ResourceBundle.getBundle(className + "Messages").getString("description");
		} catch (MissingResourceException e) {
			return collector.getDescription();
		}
	}

	private static void usage() {
		System.err.println("usage: java -DSCM_NDS_TREE=<tree file> [-DSCM_NDS_AUTH_STATUS=...] "
				+ "com.ibm.jac.RunCollector <collector class> [NAME=VALUE ...]");
		System.exit(2);
	}
}
