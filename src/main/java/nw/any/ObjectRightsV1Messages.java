/*
 * Supplies the text for the collector's description and its two warning messages as a
 * ListResourceBundle, which the collector finds by its own class name plus "Messages". Each
 * constant key is paired with its text in the contents table, and getContents hands that table to
 * the bundle for lookup.
 */
package nw.any;

import java.util.ListResourceBundle;

public class ObjectRightsV1Messages extends ListResourceBundle {

	// Copyright statement
	private static final String COPYRIGHT =
		"IBM Confidential OCO Source Materials 5724-F82 (C) Copyright IBM Corp. 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	// Class name
	public static final String CLASS_NAME = "nw.any.ObjectRightsV1Messages";
		
	/**
	 * Each key string equals its constant's name, and the collector passes the same literal IDs,
	 * so renaming a value breaks the lookup.
	 */
	public static final String description           = "description";
	public static final String HCVNW0070W           = "HCVNW0070W";
	public static final String HCVNW0071W                = "HCVNW0071W";


	/**
	 * Overrides method in ListResourceBundle class. Returns contents_ array.
	 * 
	 * @return Object[][] contents_
	 */
	public Object[][] getContents() {
		return contents_;
	}

	/**
	 * Each row pairs a key with its text; {0} receives the object name, which is either "[Root]"
	 * or a trimmed OBJECT_DN value.
	 */
	private static final Object[][] contents_ =
		{
				{ description,
					"Description: Returns the trustee and effective rights for the [Root] object" +
							" (Root of the tree) and, optionally, the object specified by the OBJECT_DN parameter.\n" +
						"Default Parameters:\n" +
						"Parameter Name:\n" +
						"OBJECT_DN Default Value: None. Only the rights for the [Root] object are returned.\n" +
						"SUPERVISOR Default Value: 1 (true) if no other filter set; otherwise 0 (false)\n" +
						"BROWSE Default Value: 1 (true) if no other filter set; otherwise 0 (false)\n" +
						"CREATE Default Value: 1 (true) if no other filter set; otherwise 0 (false)\n" +
						"RENAME Default Value: 1 (true) if no other filter set; otherwise 0 (false)\n" +
						"DELETE Default Value: 1 (true) if no other filter set; otherwise 0 (false)"
				},
					{ HCVNW0070W,
						"HCVNW0070W No user has been assigned trustee rights for the {0} object." },
					{ HCVNW0071W, 
						"HCVNW0071W No user has the effective rights specified by the filter parameters for the {0} object." },
		};
		
}
