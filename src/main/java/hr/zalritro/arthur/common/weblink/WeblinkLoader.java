/*
 * Lazily creates one shared loader that tries to build an optional IWeblink implementation by
 * reflection, logs the outcome, and reports whether that succeeded.
 */
package hr.zalritro.arthur.common.weblink;

import hr.zalritro.arthur.common.AppLog;

public final class WeblinkLoader implements IWeblink
{
	private static WeblinkLoader instance = null;
	private IWeblink weblink = null;

    public static synchronized WeblinkLoader getInstance()
	{
		if (instance == null)
		{
			// The loader is cached before loading starts, so a failed load is never retried on
			// later calls.
			instance = new WeblinkLoader();
			Class c;

			// The weblink implementation is optional and loaded by reflection when it is linked in
			try
			{
				final String name = "hr.zalritro.arthur.weblink.WeblinkHelper";
				c = Class.forName(name);
                AppLog.info(name + " loaded....");
                // Needs a public no-argument constructor; a class that isn't an IWeblink fails the
                // cast and lands in the generic catch.
                instance.weblink = (IWeblink)c.getConstructor().newInstance();
			}
			catch (ClassNotFoundException e)
            {
                AppLog.warn("hr.zalritro.arthur.weblink.WeblinkHelper is not linked in....");
			}
			catch (NoSuchMethodException e)
            {
                AppLog.warn("hr.zalritro.arthur.weblink.WeblinkHelper no constructor....");
			}
			catch (Exception e)
			{
				AppLog.exception(instance, "Cannot create ", e);
			}
		}
		return instance;
	}
    public final boolean isAvailable()
	{
		return weblink != null;
	}
}
