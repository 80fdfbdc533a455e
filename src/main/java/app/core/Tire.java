/*
 * Serializable record for one tire entry: a local id, a server id, a position, a quantity and a
 * brand string, each reachable through a getter and setter.
 */
package app.core;

import java.io.Serializable;

public class Tire implements Serializable, Identifiable {
    
    private long id;
    /**
     * Holds -1 until setServerId is called.
     */
    private long serverId = -1;
    private int position;
    private int quantity;
    /**
     * Starts as a non-null string; setBrand stores whatever it is given, so a null argument
     * replaces it.
     */
    private String brand = "";
    
    @Override
    public void setId(long id) {
        this.id = id;
    }
    
    public int getQuantity() {
        return quantity;
    }
    
    public long getServerId() {
        return serverId;
    }

    public void setBrand(String brandId) {
        this.brand = brandId;
    }
    
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public long getId() {
        return id;
    }
    
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
    
    public int getPosition() {
        return position;
    }
    
    public String getBrand() {
        return brand;
    }
    
}
