/*
 * Empty subclass that exposes ApiRegistry in this package and adds no members.
 */
package hr.zalritro.arthur.common;

import hr.zalritro.arthur.api.ApiRegistry;

public class CommonBase extends ApiRegistry {}
