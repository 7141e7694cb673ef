/*
 * Stand-in for the Oracle server (see README), not Oracle's code: a statement that the stand-in
 * carries out itself.
 */
package standin.oracle;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;

/**
 * A callable statement whose execution is an action of the stand-in, with its IN parameters and
 * OUT values by position.
 */
final class Call implements InvocationHandler {

	/**
	 * What the statement does.
	 */
	interface Action {
		void run(Call call) throws SQLException, IOException;
	}

	private final Action action;

	final Map<Integer, Object> in = new HashMap<>();

	final Map<Integer, Object> out = new HashMap<>();

	private boolean wasNull;

	private Call(Action action) {
		this.action = action;
	}

	static CallableStatement create(Action action) {
		return (CallableStatement) Proxy.newProxyInstance(Call.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, new Call(action));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
		String name = method.getName();
		if (name.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
			this.in.put((Integer) args[0], args[1]);
			return null;
		}
		switch (name) {
		case "registerOutParameter":
		case "close":
		case "clearParameters":
			return null;
		case "execute":
			run();
			return false;
		case "executeUpdate":
			run();
			return 0;
		case "getString":
			Object value = value(args);
			return value == null ? null : value.toString();
		case "getInt":
			Object number = value(args);
			return number == null ? 0 : Integer.valueOf(number.toString());
		case "getObject":
			return value(args);
		case "wasNull":
			return this.wasNull;
		// Unlike a JDBC statement, this proxy reports itself open even after close, which does
		// nothing here.
		case "isClosed":
			return false;
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "stand-in call";
		// Other statement methods, such as executeQuery, throw here, where a JDBC driver carries
		// them out.
		default:
			throw new SQLFeatureNotSupportedException(String.format("%s is not carried out by the Oracle stand-in", name));
		}
	}

	private void run() throws SQLException {
		try {
			this.action.run(this);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private Object value(Object[] args) {
		Object value = this.out.get((Integer) args[0]);
		this.wasNull = value == null;
		return value;
	}
}
