package app.map.view;

// The place label found at a tapped point.
public class LabelInfo {
    /**
     * Set from the response's name field. It stays null until then.
     */
    public String name;
}
