package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

/**
 * One choice in a filter list: its value (a category or city id, or a name text), whether the user
 * chose it, its title, and which kind of filter it belongs to.
 */
public class Filter {
    private Object data;
    private final boolean active;
    private final String title;
    private final Enum<?> type;

    public Filter(Object data, boolean active, String title, Enum<?> type) {
        this.data = data;
        this.active = active;
        this.title = title;
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public Enum<?> getType() {
        return type;
    }
}
