/*
 * Stand-in for the NDS directory's JNDI provider, which no registry serves, with no NDS server
 * here: its context reads the tree from the file named by PROVIDER_URL (see NdsTreeContext).
 */
package com.novell.service.nds.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class NdsInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new NdsTreeContext((String) environment.get(Context.PROVIDER_URL));
	}
}
