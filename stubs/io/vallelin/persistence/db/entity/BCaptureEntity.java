// Stand-in for the location SDK's beacon-capture row (table bcapture), as the bundled BCaptureDao_Impl
// reads and writes it.
package io.vallelin.persistence.db.entity;

public class BCaptureEntity {
    public int id;
    public String mac_address;
    public String uuid;
    public String major;
    public String minor;
    public String mumm;
    public Double distance;
    public String bluetooth_name;
    public Long locationTime;
    public Long scannedAt;
    public boolean hasLocation;
    public String layoutName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
