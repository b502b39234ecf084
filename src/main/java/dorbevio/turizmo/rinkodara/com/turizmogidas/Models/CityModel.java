/*
 * Immutable city record: an id and a name, both fixed by the constructor.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

public class CityModel {
    private final int id;
    private final String name;

    public CityModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
