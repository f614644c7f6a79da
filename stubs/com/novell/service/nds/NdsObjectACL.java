/*
 * Stand-in for the NDS directory's ACL value, which no registry serves: one entry of an object's
 * ACL attribute, as read from the tree file by the stand-in JNDI provider.
 */
package com.novell.service.nds;

public class NdsObjectACL {

	// The entry-right bits of the privileges.
	public static final int BROWSE = 1;
	public static final int ADD = 2;
	public static final int DELETE = 4;
	public static final int RENAME = 8;
	public static final int SUPERVISOR = 16;

	private final String protectedAttrName;
	private final String subjectName;
	private final long privileges;

	public NdsObjectACL(String protectedAttrName, String subjectName, long privileges) {
		this.protectedAttrName = protectedAttrName;
		this.subjectName = subjectName;
		this.privileges = privileges;
	}

	public String getProtectedAttrName() {
		return protectedAttrName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public long getPrivileges() {
		return privileges;
	}
}
