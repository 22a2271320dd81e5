package app.core;

import app.db.media.MovieItemDao;
import app.media.db.MediaDao;
import app.music.store.MusicStore;

// What the running app holds for its parts: the user's media stores and the current mode.
public class AppServices {

	// 0 = nothing opened by the user (a Send2Car-only run), 1..3 = a mode is in use (2 = p2c).
	public static int appState;

	/**
	 * Static, so the whole process shares one instance of each store.
	 */
	public static MusicStore musicStore;
	public static MediaDao mediaDao;
	public static MovieItemDao movieItemDao;
}
