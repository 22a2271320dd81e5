/*
 * Plain holder for a name and an integer id, which start as null and 0.
 */
package app.storage;

public class ItemRecord 
{
	public String	name		= null;
	public int		id			= 0;
}
