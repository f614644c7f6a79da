/*
 * Runs ObjectRightsV1 end to end: a test names a tree file in the SCM_NDS_TREE property, adds
 * NAME=VALUE parameters, calls executeV2, and checks the messages (trustee table, then effective
 * table) and the logged warnings. Trees come from the ACME file or from writeTree's temporary
 * file. System properties are saved before and restored after each test. A test that runs again
 * builds a new ObjectRightsV1, since a collector keeps every parameter value and warning.
 */
package nw.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the collector on the stand-in NDS directory as the client's runner does. */
public class ObjectRightsV1Test {

	private static final String ACME = "stubs/acme.tree";
	/**
	 * Both tables' columns in order, so "O=T|CN=A.O=T|0|1|0|0|0" means browse only.
	 */
	private static final String[] COLUMNS = { "OBJECT_DN", "USER_DN", "SUPERVISOR", "BROWSE", "CREATE", "RENAME", "DELETE" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Properties savedProperties;
	private ObjectRightsV1 collector;

	@Before
	public void saveProperties() {
		// A clone, because System.setProperties installs this very object; without the clone the
		// saved set would be the live one and would keep every change.
		savedProperties = (Properties) System.getProperties().clone();
		collector = new ObjectRightsV1();
	}

	@After
	public void restoreProperties() {
		System.setProperties(savedProperties);
	}

	/** Runs the collector on the tree with the NAME=VALUE parameters. */
	private Message[] run(String tree, String... parameters) {
		System.setProperty("SCM_NDS_TREE", tree);
		for (String parameter : parameters) {
			// Split at the first '=', so "OBJECT_DN=O=T" gives OBJECT_DN the value O=T; each
			// parameter needs an '='.
			int eq = parameter.indexOf('=');
			collector.addParameterValue(parameter.substring(0, eq), parameter.substring(eq + 1));
		}
		return collector.executeV2();
	}

	private String writeTree(String... lines) throws Exception {
		File tree = folder.newFile();
		Files.write(tree.toPath(), Arrays.asList(lines));
		return tree.getPath();
	}

	/** The message's rows, each as its values joined by |. */
	private static List<String> rows(Message message) {
		List<String> rows = new ArrayList<>();
		// Element 0 holds the column names.
		for (Object row : message.getDataVector().subList(1, message.getDataVector().size())) {
			StringJoiner joined = new StringJoiner("|");
			for (Object value : (Object[]) row) {
				joined.add(String.valueOf(value));
			}
			rows.add(joined.toString());
		}
		return rows;
	}

	private static void assertError(String id, Message[] messages) {
		// A failed run returns one error message in place of the two tables.
		assertEquals(1, messages.length);
		assertEquals(id, messages[0].getErrorId());
	}

	@Test
	public void tablesAreDeclaredAndReturnedInOrderWithTheirColumns() {
		CollectorTable[] tables = collector.getTables();
		Message[] messages = run(ACME);

		String[] names = { "NW_OBJ_TRUSTEE_RIGHTS_V1", "NW_OBJ_EFFECTIVE_RIGHTS_V1" };
		assertEquals(2, tables.length);
		assertEquals(2, messages.length);
		for (int i = 0; i < 2; ++i) {
			assertEquals(names[i], tables[i].getName());
			List<String> columns = new ArrayList<>();
			for (CollectorTable.Column column : tables[i].getColumns()) {
				columns.add(column.getName());
			}
			assertEquals(Arrays.asList(COLUMNS), columns);
			assertEquals(names[i], messages[i].getTableName());
			assertArrayEquals(COLUMNS, (String[]) messages[i].getDataVector().elementAt(0));
		}
	}

	@Test
	public void trusteeRowsHoldTheUsersEntryRightsOnRootAndEachObject() throws Exception {
		// The bits are BROWSE 1, ADD 2, DELETE 4, RENAME 8 and SUPERVISOR 16, so A's 16 on [Root]
		// sets SUPERVISOR and B's 2 sets CREATE; the [All Attributes Rights] entry and the entry
		// with subject O=T give no row.
		String tree = writeTree(
				"[Root] | Top",
				"[Root] | [Entry Rights] | CN=A.O=T | 16",
				"O=T | Organization",
				"O=T | [Entry Rights] | CN=A.O=T | 1",
				"O=T | [Entry Rights] | CN=B.O=T | 2",
				"O=T | [Entry Rights] | CN=C.O=T | 8",
				"O=T | [Entry Rights] | CN=D.O=T | 4",
				"O=T | [All Attributes Rights] | CN=A.O=T | 31",
				"O=T | [Entry Rights] | O=T | 31",
				"CN=A.O=T | User",
				"CN=B.O=T | User",
				"CN=C.O=T | User",
				"CN=D.O=T | User");

		// The blank value adds no second [Root] group: [Root] comes once, first.
		Message[] messages = run(tree, "OBJECT_DN=O=T", "OBJECT_DN= ");

		assertEquals(Arrays.asList(
				"[Root]|CN=A.O=T|1|0|0|0|0",
				"O=T|CN=A.O=T|0|1|0|0|0",
				"O=T|CN=B.O=T|0|0|1|0|0",
				"O=T|CN=C.O=T|0|0|0|1|0",
				"O=T|CN=D.O=T|0|0|0|0|1"), rows(messages[0]));
	}

	@Test
	public void effectiveRowsHoldPublicAndTheUsersAbovePublicThatMeetTheFilter() {
		// In the effective table [Public] has a row on each object, and a user has one only with
		// rights beyond [Public]'s browse.
		assertEquals(Arrays.asList(
				"[Root]|[Public]|0|1|0|0|0",
				"[Root]|CN=Admin.O=Acme|1|1|0|0|0",
				"O=Acme|[Public]|0|1|0|0|0",
				"O=Acme|CN=Admin.O=Acme|1|1|0|0|0",
				"O=Acme|CN=Bob.OU=Sales.O=Acme|0|1|1|1|1"), rows(run(ACME, "OBJECT_DN=O=Acme")[1]));

		// Parameter values accumulate, hence the new collector; SUPERVISOR=1 leaves only Admin's
		// rows.
		collector = new ObjectRightsV1();
		assertEquals(Arrays.asList(
				"[Root]|CN=Admin.O=Acme|1|1|0|0|0",
				"O=Acme|CN=Admin.O=Acme|1|1|0|0|0"), rows(run(ACME, "OBJECT_DN=O=Acme", "SUPERVISOR=1")[1]));

		collector = new ObjectRightsV1();
		// Without OBJECT_DN only [Root] is reported, and no one has rename there, so the table is
		// empty and HCVNW0071W is logged.
		assertEquals(Arrays.asList(), rows(run(ACME, "RENAME=1")[1]));
		assertEquals(Arrays.asList(
				"HCVNW0071W No user has the effective rights specified by the filter parameters for the [Root] object."),
				collector.getWarnings());
	}

	@Test
	public void aFilterParameterTakesOneValueOfZeroOrOne() {
		// Two values for one filter give HCVHC0010E; a value other than 0 or 1 gives HCVHC0030E.
		assertError("HCVHC0010E", run(ACME, "BROWSE=1", "BROWSE=0"));

		collector = new ObjectRightsV1();
		Message[] messages = run(ACME, "BROWSE=2");
		assertError("HCVHC0030E", messages);
		assertEquals("HCVHC0030E An incorrect value 2 for parameter BROWSE was specified.", messages[0].getErrorText());

		collector = new ObjectRightsV1();
		// A blank second value does not count, so both tables come back.
		assertEquals(2, run(ACME, "SUPERVISOR=1", "SUPERVISOR= ").length);
	}

	@Test
	public void aFailedAuthenticationStopsTheRun() {
		System.setProperty("SCM_NDS_AUTH_STATUS", "failure");
		assertError("HCVHC0105E", run(ACME));
	}

	@Test
	public void objectsThatCannotBeReadAreReportedAndTheOthersStillCollected() {
		// Warnings follow the order of the values: not found, an empty name part, no user trustee;
		// O=Acme is still collected.
		Message[] messages = run(ACME, "OBJECT_DN=CN=Nobody.O=Acme", "OBJECT_DN=O=Acme..", "OBJECT_DN=OU=Sales.O=Acme",
				"OBJECT_DN=O=Acme");

		assertEquals(Arrays.asList(
				"HCVHC0108W The CN=Nobody.O=Acme value specified by the OBJECT_DN parameter was not found in the NDS naming system.",
				"HCVHC0107W The O=Acme.. value specified by the OBJECT_DN parameter does not conform to the NDS naming conventions.",
				"HCVNW0070W No user has been assigned trustee rights for the OU=Sales.O=Acme object."),
				collector.getWarnings());
		assertEquals(Arrays.asList(
				"[Root]|CN=Admin.O=Acme|1|0|0|0|0",
				"[Root]|[Public]|0|1|0|0|0",
				"O=Acme|CN=Bob.OU=Sales.O=Acme|0|0|1|1|1"), rows(messages[0]));
		assertEquals(8, rows(messages[1]).size());
	}

	@Test
	public void aTreeThatCannotBeReadEndsTheRunWithAnError() {
		// A missing tree file gives HCVHC0100E; no SCM_NDS_TREE at all gives HCVHC0000E.
		assertError("HCVHC0100E", run(new File(folder.getRoot(), "missing.tree").getPath()));

		collector = new ObjectRightsV1();
		System.clearProperty("SCM_NDS_TREE");
		assertError("HCVHC0000E", collector.executeV2());
	}

	@Test
	public void effectiveRowsStopAtFiveHundredAnObject() throws Exception {
		List<String> lines = new ArrayList<>(Arrays.asList("[Root] | Top"));
		// 501 users with browse (bit 1) on [Root], one past the 500-row cap.
		for (int i = 0; i < 501; ++i) {
			lines.add("CN=U" + i + " | User");
			lines.add("[Root] | [Entry Rights] | CN=U" + i + " | 1");
		}
		String tree = writeTree(lines.toArray(new String[0]));

		Message[] messages = run(tree);

		assertEquals(500, rows(messages[1]).size());
		assertTrue(collector.getWarnings().contains("HCVHC0111W The number of records returned for [Root] in the "
				+ "NW_OBJ_EFFECTIVE_RIGHTS_V1 table exceeds the maximum number of 500. Any additional records are ignored."));
	}
}
