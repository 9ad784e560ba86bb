/*
 * Empty interface shared by the weblink loader and its reflectively loaded helper.
 */
package hr.zalritro.arthur.common.weblink;

public interface IWeblink
{
}
