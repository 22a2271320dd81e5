package app.map.view;

// A source of map tiles.
public interface TileLayer {
}
