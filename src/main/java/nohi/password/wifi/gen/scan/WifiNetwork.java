/*
 * Holds one scan result as text: network name, BSSID, signal level, security capabilities and
 * frequency. The constructor takes level before security and takes frequency last.
 */
package nohi.password.wifi.gen.scan;

public class WifiNetwork {
    private String name;
    private String bssid;
    private String frequency;
    private String security;
    private String level;

    public WifiNetwork(String name,String bssid,String level,String security,String frequency){

        this.name = name;
        this.bssid = bssid;
        this.level = level;
        this.security = security;
        this.frequency = frequency;
    }

    public String getName(){
        return name;
    }
    public String getLevel(){
        return level;
    }
    public String getSecurity(){
        return security;
    }

    @Override
    public String toString() {
        // Returns Object's default text, the class name and hash, not the network fields.
        return super.toString();
    }
}
