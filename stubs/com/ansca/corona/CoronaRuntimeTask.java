/* Stand-in for the Corona runtime (host program): work to run on the Lua side. */
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
