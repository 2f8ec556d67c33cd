// Stand-in for the analytics tracker's event: a name and its JSON.
package trackingevent;

public final class TrackerEvent {
    private final String name;
    private final String json;

    private TrackerEvent(String name, String json) {
        this.name = name;
        this.json = json;
    }

    public static Builder builder(String name, String json) {
        return new Builder(name, json);
    }

    @Override
    public String toString() {
        return name + " " + json;
    }

    public static final class Builder {
        private final String name;
        private final String json;

        private Builder(String name, String json) {
            this.name = name;
            this.json = json;
        }

        public TrackerEvent build() {
            return new TrackerEvent(name, json);
        }
    }
}
