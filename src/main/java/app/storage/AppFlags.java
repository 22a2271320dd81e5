/*
 * Mutable static flags shared across the app; mapFlag is a boxed Boolean.
 */
package app.storage;

/**
 * Application-wide flags
 * 
 */
public class AppFlags
{
	public static Boolean mapFlag = false;
	public static boolean enabledFlag = false;
}
