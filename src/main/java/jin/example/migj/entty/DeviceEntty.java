/*
 * Plain string holder for a device record: the mac, type and control-type values are filled
 * through setters, while typeIds and name are read through getters.
 */
package jin.example.migj.entty;

/**
 * 本地设备表（device）的一行
 */
public class DeviceEntty {
    private String da;//mac
    private String typeId;//type
    private String typeIds;
    private String cType;//controltype
    private String name;

    public void setDa(String da) {
        this.da = da;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeIds() {
        return typeIds;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public String getName() {
        return name;
    }
}
