/* Stand-in for JNLua (part of the Corona host): a Java function registered under a name. */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
