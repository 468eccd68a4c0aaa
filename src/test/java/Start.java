import com.ansca.corona.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -q test -Dtest=Start [-Dscript=path/to/script.lua] [-Dseconds=N]. Runs
 * CoronaActivity on the script (examples/main.lua by default) under Robolectric, lets N seconds
 * (default 5) of simulated time run, prints what Lua prints, then finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() {
		Host host = Host.start(System.getProperty("script", "examples/main.lua"));
		host.run(1000L * Long.getLong("seconds", 5));
		host.finish();
	}
}
