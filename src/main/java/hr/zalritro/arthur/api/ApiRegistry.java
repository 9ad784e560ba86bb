/*
 * Keeps a list of API classes; register appends under the class lock and allows duplicates.
 */
package hr.zalritro.arthur.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes that provide API methods.
 */
public class ApiRegistry
{
  private static final List<Class<?>> registered = new ArrayList<Class<?>>();

  public static synchronized void register(Class<?> apiClass)
  {
    registered.add(apiClass);
  }
}
