package plugin.bubadu.notifications;

/**
 * The notifications plugin's loader, as far as AlarmReceiver uses it: whether its debug log is on.
 */
public class LuaLoader
{
	public static boolean debug_mode = false;
}
