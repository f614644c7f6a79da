/*
 * Stand-in for the NDS directory's entry rights of one subject on one object, which no registry
 * serves.
 */
package com.novell.service.nds;

public class NdsObjectRights {

	private final long rights;

	public NdsObjectRights(long rights) {
		this.rights = rights;
	}

	public boolean hasSupervisor() {
		return (rights & NdsObjectACL.SUPERVISOR) != 0;
	}

	public boolean hasBrowse() {
		return (rights & NdsObjectACL.BROWSE) != 0;
	}

	public boolean hasAdd() {
		return (rights & NdsObjectACL.ADD) != 0;
	}

	public boolean hasRename() {
		return (rights & NdsObjectACL.RENAME) != 0;
	}

	public boolean hasDelete() {
		return (rights & NdsObjectACL.DELETE) != 0;
	}
}
