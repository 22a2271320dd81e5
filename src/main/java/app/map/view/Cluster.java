package app.map.view;

// An entry of MapPanel's marker clustering.
public class Cluster {
}
