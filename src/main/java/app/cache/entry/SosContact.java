/*
 * Plain data holder for one SOS contact row: name, underwriter, phone number.
 */
package app.cache.entry;

public class SosContact {
    public String name;
    public String underwriter;
    public String phoneNumber;
}
