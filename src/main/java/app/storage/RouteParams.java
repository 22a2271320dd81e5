/*
 * Stores the first three constructor arguments in the public fields first, second and third.
 */
package app.storage;

public class RouteParams 
{
	public String first;
	public String second;
	public String third;
	
	public RouteParams(String first, String second, String third,
			String fourth, boolean fifth)
	{
		this.first	= first;
		this.second	= second;
		this.third	= third;
	}

}
