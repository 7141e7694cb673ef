/*
 * Helpers for JNDI lookups that cast the bound object to the requested type.
 */
package com.solsadex.basic.naming;

import com.solsadex.basic.logger.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class NamingUtil {
	private static final Logger LOGGER = Logger.getLogger(NamingUtil.class);

	private NamingUtil() {
	}

	public static <T> T lookup(Context context, String name, Class<T> type) throws NamingException {
		// Class.cast throws ClassCastException when the bound object is of another type, and
		// nothing here catches it.
		return type.cast(context.lookup(name));
	}

	public static <T> T lookup(String name, Class<T> type) {
		try {
			// A fresh InitialContext is opened on every call and closed in the finally block; a
			// NamingException is logged at debug level and yields null.
			Context context = new InitialContext();
			try {
				return lookup(context, name, type);
			} finally {
				context.close();
			}
		} catch (NamingException ex) {
			LOGGER.debug(ex.toString());
		}
		return null;
	}
}
