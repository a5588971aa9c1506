/*
 * Plain holder for one room's WiFi details: suite, building name, network name and password. All
 * are strings, set and read through accessors with no checks.
 */
package jin.example.migj.entty;

/**
 * 房间的WiFi
 */
public class WiFiEntty {
    private String suite; //房间号
    private String houses; //楼栋名
    private String wifiName;
    private String wifiPwd;

    public String getSuite() {
        return suite;
    }

    public void setSuite(String suite) {
        this.suite = suite;
    }

    public String getHouses() {
        return houses;
    }

    public void setHouses(String houses) {
        this.houses = houses;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }
}
