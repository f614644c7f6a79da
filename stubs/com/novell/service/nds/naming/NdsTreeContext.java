/*
 * Stand-in for the NDS directory and the context of its JNDI provider, which no registry serves,
 * with no NDS server here. It reads the tree from a file and answers the calls that
 * nw.any.ObjectRightsV1 makes: lookup, getAttributes and search. Other context calls do not work.
 *
 * The file has one line an object or an ACL entry, in any order; blank lines and lines starting
 * with # are skipped, and spaces around | are trimmed:
 *   name | object class
 *   object name | protected attribute | subject | privileges
 * Names are dotted and leaf first: above CN=Bob.OU=Sales.O=Acme stand OU=Sales.O=Acme, O=Acme
 * and [Root].
 */
package com.novell.service.nds.naming;

import com.novell.service.nds.NdsObject;
import com.novell.service.nds.NdsObjectACL;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

class NdsTreeContext extends InitialDirContext {

	private static final String ROOT = "[Root]";

	// The tree's objects by name, in the order of the file.
	private final Map<String, NdsObject> objects = new LinkedHashMap<>();

	NdsTreeContext(String treeFile) throws NamingException {
		super(true);
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(treeFile));
		} catch (IOException e) {
			NamingException ne = new NamingException("cannot read the tree file " + treeFile);
			ne.setRootCause(e);
			throw ne;
		}

		// The objects first, then their ACL entries, as the lines may come in any order.
		for (int pass = 0; pass < 2; ++pass) {
			for (int i = 0; i < lines.size(); ++i) {
				String line = lines.get(i).trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\s*\\|\\s*", -1);
				String where = treeFile + ":" + (i + 1) + ": ";
				if (fields.length == 2 && pass == 0) {
					objects.put(fields[0], new NdsObject(fields[1]));
				} else if (fields.length == 4 && pass == 1) {
					NdsObject object = objects.get(fields[0]);
					if (object == null) {
						throw new NamingException(where + "no object " + fields[0]);
					}
					try {
						object.addACL(new NdsObjectACL(fields[1], fields[2], Long.parseLong(fields[3])));
					} catch (NumberFormatException e) {
						throw new NamingException(where + "the privileges are not a number: " + fields[3]);
					}
				} else if (fields.length != 2 && fields.length != 4) {
					throw new NamingException(where + "expected 2 or 4 fields separated by |");
				}
			}
		}

		// Each object's container is the nearest object above it in the tree.
		for (Map.Entry<String, NdsObject> object : objects.entrySet()) {
			for (String above = containerName(object.getKey()); above != null; above = containerName(above)) {
				if (objects.containsKey(above)) {
					object.getValue().setContainer(objects.get(above));
					break;
				}
			}
		}
	}

	/** The name of the object above the named one, null for [Root]. */
	private static String containerName(String name) {
		if (name.equals(ROOT)) {
			return null;
		}
		int dot = name.indexOf('.');
		return dot < 0 ? ROOT : name.substring(dot + 1);
	}

	/** The named object; "" is [Root]. */
	@Override
	public Object lookup(String name) throws NamingException {
		// Context.lookup's contract gives a new instance of this context for an empty name; this
		// stub gives the [Root] object instead.
		if (name.isEmpty()) {
			name = ROOT;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty()) {
				throw new InvalidNameException(name);
			}
		}
		NdsObject object = objects.get(name);
		if (object == null) {
			throw new NameNotFoundException(name);
		}
		return object;
	}

	/** All the named object's attributes, whatever attrIds asks for. */
	@Override
	public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
		// DirContext's contract returns only the attributes named in attrIds, none for an empty
		// array and all for null; this stub ignores attrIds.
		return ((NdsObject) lookup(name)).getAttributes();
	}

	/**
	 * Every object of the tree whose attribute equals the value of the "attr=value" filter,
	 * searched from [Root] whatever the name and the controls.
	 */
	@Override
	public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls cons)
			throws NamingException {
		// Only a bare attr=value matches here: the parenthesized, wildcard and &, | and ! filters
		// that DirContext.search takes are not parsed, so "(attr=value)" finds nothing.
		int eq = filter.indexOf('=');
		if (eq < 0) {
			throw new InvalidSearchFilterException(filter);
		}
		String attrId = filter.substring(0, eq).trim();
		String value = filter.substring(eq + 1).trim();
		List<SearchResult> results = new ArrayList<>();
		for (Map.Entry<String, NdsObject> object : objects.entrySet()) {
			Attributes attrs = object.getValue().getAttributes();
			Attribute attr = attrs.get(attrId);
			if (attr != null && attr.contains(value)) {
				results.add(new SearchResult(object.getKey(), object.getValue(), attrs));
			}
		}
		Iterator<SearchResult> it = results.iterator();
		return new NamingEnumeration<SearchResult>() {
			public boolean hasMore() {
				return it.hasNext();
			}

			public SearchResult next() {
				return it.next();
			}

			public boolean hasMoreElements() {
				return it.hasNext();
			}

			public SearchResult nextElement() {
				return it.next();
			}

			public void close() {
			}
		};
	}
}
