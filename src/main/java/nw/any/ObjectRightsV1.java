package nw.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.novell.service.nds.NdsObject;
import com.novell.service.nds.NdsObjectACL;
import com.novell.service.nds.NdsObjectRights;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Collector returns trustee and effective rights on the [Root] object and on the
 * objects given by the OBJECT_DN parameter in an NDS tree.
 * <p>
 * Algorithm
 * <p>
 * Obtain an NDS context to the NDS tree specified by the SCM_NDS_TREE system
 * property and collect the names of all user objects in the tree, plus "[Public]".
 * <p>
 * For each object (the [Root] object first), retrieve its ACL attribute and
 * report the ACL values with a protected attribute name of "[Entry Rights]"
 * whose subject is one of the collected users.
 * <p>
 * Next, get the effective rights of each collected user on the object and
 * report those that match the filter mask built from the SUPERVISOR, BROWSE,
 * CREATE, RENAME and DELETE parameters and exceed the rights of [Public].
 */

public class ObjectRightsV1 extends CollectorV2 {

	// Collector version/release number
	private static final int RELEASE = 1;
	
	/**
	 * Index order must match TABLE_DEFINITION and the results[0] and results[1] writes in
	 * executeV2.
	 */
	private static final String [] TABLENAME = new String [] {"NW_OBJ_TRUSTEE_RIGHTS_V1", 
																														"NW_OBJ_EFFECTIVE_RIGHTS_V1"};

	// Collector description
	private static final String DESCRIPTION =
"Description: Returns the trustee and effective rights for the [Root] object" +
	" (Root of the tree) and, optionally, the object specified by the OBJECT_DN parameter.\n" +
"Default Parameters:\n" +
"Parameter Name:\n" +
"OBJECT_DN    Default Value:  None. Only the rights for the [Root] object are returned.\n" +
"SUPERVISOR   Default Value:  1 (true) if no other filter set; otherwise 0 (false)\n" +
"BROWSE       Default Value:  1 (true) if no other filter set; otherwise 0 (false)\n" +
"CREATE       Default Value:  1 (true) if no other filter set; otherwise 0 (false)\n" +
"RENAME       Default Value:  1 (true) if no other filter set; otherwise 0 (false)\n" +
"DELETE       Default Value:  1 (true) if no other filter set; otherwise 0 (false)";

	// Parameters to the collector
	private static final String [] PARAMETERS =
		new String [] {
			"OBJECT_DN",
			"SUPERVISOR",
			"BROWSE",
			"CREATE",
			"RENAME",
			"DELETE"
		};
		
	/**
	 * Column 0 is the object and column 1 the user. Columns 2 to 6 are filled by getObjectRights
	 * in this order, so the two must change together.
	 */
	private static final CollectorTable.Column [][] TABLE_DEFINITION =
		new CollectorTable.Column[] [] {
				new CollectorTable.Column [] {
						new CollectorTable.Column(PARAMETERS[0],
							Types.VARCHAR, 1024),	// OBJECT_DN
							
						new CollectorTable.Column("USER_DN",
							Types.VARCHAR, 1024),	// USER_DN

						new CollectorTable.Column(PARAMETERS[1],
							Types.SMALLINT, 0),				// SUPERVISOR

						new CollectorTable.Column(PARAMETERS[2],
							Types.SMALLINT, 0),				// BROWSE

						new CollectorTable.Column(PARAMETERS[3],
							Types.SMALLINT, 0),				// CREATE

						new CollectorTable.Column(PARAMETERS[4],
							Types.SMALLINT, 0),				// RENAME

						new CollectorTable.Column(PARAMETERS[5],
							Types.SMALLINT, 0)					// DELETE
				},
				
				new CollectorTable.Column [] {
						new CollectorTable.Column("OBJECT_DN",
							Types.VARCHAR, 1024),	// OBJECT_DN

						new CollectorTable.Column("USER_DN",
							Types.VARCHAR, 1024),	// USER_DN

						new CollectorTable.Column(PARAMETERS[1],
							Types.SMALLINT, 0),				// SUPERVISOR

						new CollectorTable.Column(PARAMETERS[2],
							Types.SMALLINT, 0),				// BROWSE

						new CollectorTable.Column(PARAMETERS[3],
							Types.SMALLINT, 0),				// CREATE

						new CollectorTable.Column(PARAMETERS[4],
							Types.SMALLINT, 0),				// RENAME

						new CollectorTable.Column(PARAMETERS[5],
							Types.SMALLINT, 0)					// DELETE
				}
		};

	// Compatible OS
	private static final String [] COMPATIBLE_OS =
		new String [] {"NetWare"};

	// The collector's own name.
	private final String COLLECTOR_NAME = this.getClass().getName();

	// Message catalog
	private final String COLLECTOR_MESSAGE_CATALOG =
			COLLECTOR_NAME + "Messages";
			
	private static final String COMMON_MESSAGE_CATALOG =
													"com.ibm.jac.msg.CollectorMessages";

	// Method names
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	// Filter strings
	private static final String FILTER_EXPR_USER = "Object Class=User";
	
	// Rights
	private static final short TRUE = 1;
	private static final short FALSE = 0;
	private static final String ROOT = "[Root]";

	// The attribute holding the object's ACL
	private static final String ACL_ATTRIBUTE = "ACL";

	/**
	 * These alias PARAMETERS entries. The filter loop compares parameter names against them.
	 */
	private static final String SUPERVISOR = PARAMETERS[1];
	private static final String BROWSE     = PARAMETERS[2];
	private static final String CREATE     = PARAMETERS[3];
	private static final String RENAME     = PARAMETERS[4];
	private static final String DELETE     = PARAMETERS[5];
	
	// Mask for filtering effective rights values.
	// This is the default value (supervisor, browse, add, delete and rename).
	private static final int DEFAULT_MASK = 31;
	
	// Maximum number of rows (users) that can be 
	// added to the table for each object in the 
	// NW_OBJ_EFFECTIVE_RIGHTS table.
	// If this number is reached for a specific object,
	// no more users will be added for that object.
	private static final int MAX_RECORDS_PER_OBJ = 500;	
			
	/**
	 * This method is used to determine which operating systems are
	 * supported by this collector.
	 * 
	 * @return String[] the supported OS's
	 */
	 public String[] getCompatibleOS() {
	 	// Returns the shared array itself, not a copy.
	 	return COMPATIBLE_OS;
	 }


	/**
	 * This method returns the version number of this object.
	 * 
	 * @return int the version number
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}


	/**
	 * This method returns the description of this collector.
	 * 
	 * @return String the description of this collector
	 */
	public String getDescription() {
		return DESCRIPTION;
	}


	/**
	 * This method returns the parameters of this object.
	 * 
	 * @return Vector the parameters of this object
	 */
	public Vector getParameters() {
		Vector v = new Vector();
		// A new Vector on each call, so callers cannot alter PARAMETERS through it.
		v.addAll(Arrays.asList(PARAMETERS));
		return v;
	}


	/**
	 * This method is used to determine the table definitions.
	 * Each table has a name and the columns listed in TABLE_DEFINITION.
	 * 
	 * @return CollectorTable[] the table definitions
	 */
	public CollectorTable [] getTables() {
		// Builds new table objects on every call. executeV2 reads column names from them.
		CollectorTable [] ct = new CollectorTable[TABLENAME.length];
		
		for (int i = 0; i < TABLENAME.length; ++i) {
			ct[i] = new CollectorTable(TABLENAME[i]);
		
			for (int j = 0; j < TABLE_DEFINITION[i].length; ++j) {
				ct[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		
		return ct;
	}
    
	/**
	 * This method is used to return data to the agent.
	 * One Message is returned per table; its data vector holds
	 * the column names (a String[]) followed by the rows.
	 * 
	 * @return Message[] the values of this Collector
	 */ 
	public Message [] executeV2 () {

		// Set only inside the try. Every catch returns, so the final return is reached only on
		// success.
		Message[] results;
		try {
			entry(this, EXECUTE_METHOD_NAME);

			// Check that authentication was successful before we continue.
			String authentication_status = System.getProperty("SCM_NDS_AUTH_STATUS");
			// Only "FAILURE", in any case, stops the run. A missing property lets collection go
			// ahead.
			if ("FAILURE".equalsIgnoreCase(authentication_status)) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0105E", COMMON_MESSAGE_CATALOG, "The Tivoli Security Compliance Manager client failed to authenticate with NDS.") };
			}

			// This is the value that the method will return,
			// one Message per table.
			results = new Message[TABLENAME.length];
			// Element 0 of each data vector is the column-name array, and data rows follow it.
			Vector allColumns[] = new Vector[TABLENAME.length];
			CollectorTable[] allCT = getTables();
			
			// Actually creating the table here.
			for(int i = 0; i < TABLENAME.length; i++){
				// results[0] gets trustee rows and results[1] gets effective rows, in TABLENAME
				// order.
				results[i] = new Message(TABLENAME[i]);
				
				//Get table column header
				CollectorV2.CollectorTable.Column col;
				allColumns[i] = allCT[i].getColumns(); 
				String[] colNames = new String[allColumns[i].size()];

				//Enumerate and build the table so we can have the appropriate size columns
				for(int j = 0; j<allColumns[i].size(); j++){
					col = (CollectorV2.CollectorTable.Column) allColumns[i].elementAt(j);
					colNames[j] = col.getName();
				}

			    //Build table column headers
				results[i].getDataVector().addElement(colNames);
				
			}

			String nds_tree = "";

			Hashtable env = new Hashtable();

			// Get the tree to logon.
			nds_tree = System.getProperty("SCM_NDS_TREE");

			// List containing the list of object DNs to get the rights on.
			Vector object_dns = getParameterValues(PARAMETERS[0]);

			// Remove null's (trim to avoid white space) from list.
			if (object_dns.size() > 0) {
				// Walking backwards lets removeElementAt run without shifting entries that are
				// still to be checked.
				for (int i = object_dns.size() - 1; i >= 0; --i) {
					if (object_dns.elementAt(i) == null || ((String) object_dns.elementAt(i)).trim().length() == 0)
										object_dns.removeElementAt(i);
				}
			}

			// Let's go ahead and add in the ROOT parameter so we can skip the later check.
			// We'll mark it with an empty string value.
			object_dns.insertElementAt("", 0);

			// Filter mask for effective rights.
			int ff_mask = 0;
			
			// Check the options for filtering.
			// Options: NULL, 0 = FALSE, 1 = TRUE.
			// 1 adds the particular right to the filter mask;
			// NULL and 0 leave it out.
			for(int i = 1; i < PARAMETERS.length; i++){
				String p = PARAMETERS[i];
				Vector p_values = getParameterValues(p);

				// Remove null's (trim to avoid white space) from list.
				if (p_values.size() > 0) {
					// Same backward walk. A value that is all whitespace counts as unset.
					for (int j = p_values.size() - 1; j >= 0; --j) {
						if (p_values.elementAt(j) == null || ((String) p_values.elementAt(j)).trim().length() == 0)
							p_values.removeElementAt(j);
					}
				}

				// Only allow one entry.
				if (p_values.size() > 1) {
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] { p })};
				}

				// if parameter has value...
				if (p_values.size() == 1) {
					String p_value = ((String) p_values.elementAt(0)).trim();
					
					// Must be (NULL), "0", or "1"
					if(!(p_value.equals("0") || p_value.equals("1"))){
						exit(this, EXECUTE_METHOD_NAME);
						return new Message[] { errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { p_value, p })};
					}					
					
					// If value of param == 1, this means we want this right to be 
					// returned in the result set.
					else if(p_value.equals("1")){
						if(p.equals(SUPERVISOR)){
							// These bit values must match getRights, getObjectRights and
							// DEFAULT_MASK, or filtering and column output will disagree.
							ff_mask |= 0x10;	// supervisor
						} else if(p.equals(BROWSE)){
							ff_mask |= 1;		// browse
						} else if(p.equals(CREATE)){
							ff_mask |= 2;		// add
						} else if(p.equals(RENAME)){
							ff_mask |= 8;		// rename
						} else if(p.equals(DELETE)){
							ff_mask |= 4;		// delete
						}
					}
				}
			}
			
			// If we got 0 values for the mask, treat it as NULL
			// for each value and use the default mask.
			if(ff_mask == 0)
				ff_mask = DEFAULT_MASK;					

			// List of users.
			ArrayList userNames;
			NamingEnumeration allObjects = null;
			InitialDirContext ctx = null;

			// *** SECTION BLOCK ***
			// This section processes where we need to step through the list of 
			// NDS object paths specified in the OBJECT_DN parameter. If no OBJECT_DN
			// parameter is specified, a place holder entry is placed in the list 
			// so that this code block processes section code, giving us our result
			// for the rights of the root object.

			try {
				// Create list to hold the list of users.
				userNames = new ArrayList();
				
				// Add "[Public]" to the list of subjects, as it
				// can have rights on objects.
				userNames.add(0, "[Public]");

				// Set the path to the NDS tree to logon.
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.novell.service.nds.naming.NdsInitialContextFactory");
				env.put(Context.PROVIDER_URL, nds_tree);

				// Create a directory context
				ctx = new InitialDirContext(env);

				// Get list of users in the specified nds_tree so that 
				// we can iterate through them to pull out infor about
				// effective rights.
				SearchControls searchCtls = new SearchControls();
				searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
					
				// The empty name searches from the context root, and SUBTREE_SCOPE covers the
				// whole tree below it.
				allObjects = ctx.search("", FILTER_EXPR_USER, searchCtls);
				while(allObjects.hasMore()){	
					userNames.add(((SearchResult) allObjects.next()).getName());
				}
				
				// Counters for the warning messages.
				int user_cnt_trust;
				int user_cnt_efect;
				
				// Get the trustee rights (DACL elements).
				for (int i = 0; i < object_dns.size(); ++i) {
					
					// Variable one for warning messages.
					user_cnt_trust = 0;
					// Variable two for warning messages.
					user_cnt_efect = 0;					
					
					// Get object path and verify that the object path is the
					// correct.
					String nds_objPath = ((String) object_dns.elementAt(i)).trim();
					// Variable for warning messages.
					String ndsObj = nds_objPath;
					// Rows and messages show [Root] instead of the empty path.
					if (ndsObj.equals(""))
						ndsObj = ROOT;
	
					NdsObject objRights = null;
					
					// Try to get the object and its rights.
					try{
						// A bad or unknown path is logged and skipped. The continue also skips the
						// no-rows warnings for that object.
						objRights = (NdsObject) ctx.lookup(nds_objPath);
					} catch (InvalidNameException ine) {
						logMessage("HCVHC0107W", COMMON_MESSAGE_CATALOG, "The {0} value specified by the {1} parameter does not conform to the NDS naming conventions.", new Object[] { ndsObj, "OBJECT_DN" });
						continue;
					}	catch (NameNotFoundException nnfe) {
						logMessage("HCVHC0108W", COMMON_MESSAGE_CATALOG, "The {0} value specified by the {1} parameter was not found in the NDS naming system.", new Object[] { ndsObj, "OBJECT_DN" });
						continue;
					}

					// A NamingException here is not caught per object. It ends the run through the
					// outer catch and drops all rows gathered so far.
					Attributes attrs = ctx.getAttributes(nds_objPath);
					Attribute acl = attrs.get(ACL_ATTRIBUTE);

					// With no ACL attribute, no trustee rows are added and warning HCVNW0070W
					// follows.
					if (acl != null) {
						NamingEnumeration allACL = acl.getAll();
						
						while (allACL.hasMore()) {
							NdsObjectACL aclElem = (NdsObjectACL) allACL.next();
							String paNAME = aclElem.getProtectedAttrName();
							String saNAME = aclElem.getSubjectName();
							long ACLMASK = aclElem.getPrivileges();
							
							// Mask out flags the "higher" bits as we aren't interested in those settings,
							// should only consider lower bits.
							ACLMASK &= DEFAULT_MASK;

							// Only entry rights whose subject is one of the listed users.
							if ((paNAME.equals("[Entry Rights]")) && (userNames.contains(saNAME)))	{							
								//Get the number of columns in the table we're building.
								Object[] trustee_rights = new Object[TABLE_DEFINITION[0].length];
								
								// Set values to return.
								trustee_rights[0] = ndsObj;
								trustee_rights[1] = saNAME;
								
								// Get the rights information for the trustee and assign it
								// to the appropriate positions in the elem array so we can
								// add it to our value vector later.
								getObjectRights(ACLMASK, trustee_rights);

								// Add the trustee info and rights to the resultset.
								// We add to the results Vector through the dataVector
								// object inside of Message.
								results[0].getDataVector().addElement(trustee_rights);
								
								// This count has no cap. Only effective-rights rows are limited.
								user_cnt_trust += 1;
							}
						}
					}

					// Effective rights are only read when the object was found.
					if (objRights != null) {
						int best_rights = 0;

						// Get the effective rights information for all of the users.
						for (int j = 0; j < userNames.size() && user_cnt_efect < MAX_RECORDS_PER_OBJ; ++j) {

							// Get the user's DN.
							String disp_userPath = (String) userNames.get(j);
							int t_rights = getRights(objRights.getObjectEffectiveRights(disp_userPath));
							if ((t_rights & ff_mask) != 0) {
								// Reported only if it holds a right that [Public] does not.
								if ((t_rights & ~best_rights) != 0) {
									
									//Get the number of columns in the table we're building.
									Object[] effective_rights = new Object[TABLE_DEFINITION[1].length];						
									
									// Set values to return.									
									effective_rights[0] = ndsObj;
									effective_rights[1] = disp_userPath;

									// Get the rights information for the user and assign it
									// to the appropriate positions in the rights array so we can
									// add it to our value vector later.
									getObjectRights(t_rights, effective_rights);
									
									// Add the object and rights to the resultset.
									// We add to the results Vector through the dataVector
									// object inside of Message.
									results[1].getDataVector().addElement(effective_rights);
																
									user_cnt_efect += 1;
								}
							}
							// This must come after the row check. [Public] sits at index 0, so its
							// own row is compared against 0, and only later users are measured
							// against its rights.
							if (disp_userPath.equals("[Public]"))
								best_rights = t_rights;
						}
					}
					
					if (user_cnt_trust == 0) {
						logMessage("HCVNW0070W", COLLECTOR_MESSAGE_CATALOG, "No user has been assigned trustee rights for the {0} object.", new Object[] { ndsObj });
					}
					if (user_cnt_efect == 0) {
						logMessage("HCVNW0071W", COLLECTOR_MESSAGE_CATALOG, "No user has the effective rights specified by the filter parameters for the {0} object.", new Object[] { ndsObj });
					}
					// Also fires when exactly 500 rows were added, even if no user was left.
					if (user_cnt_efect >= MAX_RECORDS_PER_OBJ) {
						logMessage("HCVHC0111W", COMMON_MESSAGE_CATALOG, "The number of records returned for {0} in the {1} table exceeds the maximum number of {2}. Any additional records are ignored.", new Object[] { ndsObj,
								TABLENAME[1], new Integer(MAX_RECORDS_PER_OBJ) });
					}
				}
			} catch (NamingException ne) {
				// Returns one error message in place of the per-table results. Rows already built
				// are dropped.
				exit(this, EXECUTE_METHOD_NAME);
				stackTrace(ne, this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0100E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered a naming exception in the {1} method. The following exception was not handled: {2}.", new Object[] { COLLECTOR_NAME,
						EXECUTE_METHOD_NAME, ne.getClass().getName() }) };
			} finally {
				// Release the search results and the directory connection on every path.
				try {
					if (allObjects != null)
						allObjects.close();
					if (ctx != null)
						ctx.close();
				} catch (NamingException ne) {
				}
			}
		}
		catch (Exception e) {
			// Any other exception, including a ClassCastException from the casts, also drops all
			// rows.
			exit(this, EXECUTE_METHOD_NAME);
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] { COLLECTOR_NAME,
					EXECUTE_METHOD_NAME, e.getClass().getName() }) };
		}

		exit(this, EXECUTE_METHOD_NAME);
		return results;
	}


	/**
	 * getObjectRights method
	 * @param objPriv Object's rights
	 * @param results array containing result values.
	 */
	private void getObjectRights(long objPriv, Object[] results) {
		// Writes Short 1 or 0 into indices 2 to 6. Rename bit 8 goes to column 5 and delete bit 4
		// to column 6. For example, 0x12 gives SUPERVISOR 1, CREATE 1, and the rest 0.
		entry(this, "getObjectRights()");

		// Supervisor
		if((objPriv & 0x10L) != 0){
		  results[2] = new Short(TRUE);  
		}else{
			results[2] = new Short(FALSE);
		}

		// Browse
		if((objPriv & 1L) != 0){
		  results[3] = new Short(TRUE);  
		}else{
			results[3] = new Short(FALSE);
		}

		// C: Add
		if((objPriv & 2L) != 0){
		  results[4] = new Short(TRUE);  
		}else{
			results[4] = new Short(FALSE);
		}

		// R: Rename
		if((objPriv & 8L) != 0){
		  results[5] = new Short(TRUE);  
		}else{
			results[5] = new Short(FALSE);
		}

		// D: Delete
		if((objPriv & 4L) != 0){
		  results[6] = new Short(TRUE);  
		}else{
			results[6] = new Short(FALSE);
		}

		exit(this, "getObjectRights()");
	}
	

	/**
	 * getRights method
	 * @param rights Rights from NDS regarding an object.
	 * @return int Bit mask of row values
	 */
	private int getRights(NdsObjectRights rights) {
		// Packs the NDS rights into the same five-bit layout. For example, supervisor plus browse
		// gives 0x11 (17).
		int objRights = 0;

		entry(this, "getRights()");

		if (rights.hasSupervisor()) {
			objRights |= 0x10;
		}

		if (rights.hasBrowse()) {
			objRights |= 1;
		}

		if (rights.hasAdd()) {
			objRights |= 2;
		}

		if (rights.hasRename()) {
			objRights |= 8;
		}

		if (rights.hasDelete()) {
			objRights |= 4;
		}

		exit(this, "getRights()");

		return objRights;
	}
}
