/*
 * Stand-in for an object of the NDS directory, which no registry serves: what the stand-in JNDI
 * provider's lookup returns for an object of the tree file.
 */
package com.novell.service.nds;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

public class NdsObject {

	private static final String ENTRY_RIGHTS = "[Entry Rights]";
	private static final String PUBLIC = "[Public]";

	private final String objectClass;
	private final List<NdsObjectACL> acl = new ArrayList<>();
	private NdsObject container;

	public NdsObject(String objectClass) {
		this.objectClass = objectClass;
	}

	public void addACL(NdsObjectACL entry) {
		acl.add(entry);
	}

	/** The nearest object above this one in the tree, null for [Root]. */
	public void setContainer(NdsObject container) {
		this.container = container;
	}

	/** "Object Class", and "ACL" with one NdsObjectACL a value when the object has ACL entries. */
	public Attributes getAttributes() {
		Attributes attrs = new BasicAttributes("Object Class", objectClass, true);
		if (!acl.isEmpty()) {
			BasicAttribute aclAttr = new BasicAttribute("ACL", true);
			acl.forEach(aclAttr::add);
			attrs.put(aclAttr);
		}
		return attrs;
	}

	/**
	 * The subject's entry rights on this object: the privileges of every [Entry Rights] ACL entry
	 * whose subject is that subject or [Public], on this object and on each container above it.
	 */
	public NdsObjectRights getObjectEffectiveRights(String subject) {
		long rights = 0;
		for (NdsObject o = this; o != null; o = o.container) {
			for (NdsObjectACL entry : o.acl) {
				if (entry.getProtectedAttrName().equals(ENTRY_RIGHTS)
						&& (entry.getSubjectName().equals(subject) || entry.getSubjectName().equals(PUBLIC))) {
					rights |= entry.getPrivileges();
				}
			}
		}
		return new NdsObjectRights(rights);
	}
}
