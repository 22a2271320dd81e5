/*
 * Plain holder for one Wi-Fi network's BSSID, SSID, passphrase, hostname and security mode, set
 * once by the constructor and read through public fields.
 */
package app.model;

public class WifiCredentials {

    public String bssid;
    public String ssid;
    public String passphrase;
    public String hostname;
    public String securityMode;

    public WifiCredentials(String bssid, String ssid, String passphrase, String hostname, String securityMode) {

        this.bssid = bssid;
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.hostname = hostname;
        this.securityMode = securityMode;
    }
}
