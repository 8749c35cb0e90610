// Stand-in for the location SDK's location-fix row (table visual_locx), as the bundled VisualLocXDao_Impl
// reads and writes it.
package io.vallelin.persistence.db.entity;

public class VisualLocXEntity {
    public int id;
    public Double lat;
    public Double lng;
    public Double alt;
    public Float horz_acc;
    public Float vert_acc;
    public Float hdng;
    public Float speed;
    public Long loc_at;
    public Long capt_at;
    public String net;
    public Integer bat;
    public Boolean bgrnd;
    public String ipv4;
    public String ipv6;
    public String provider;
    public String wifi_ssid;
    public String wifi_bssid;
    public Long createdAt;
    public Integer nstat;
    public String fix;
    public Long age;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
