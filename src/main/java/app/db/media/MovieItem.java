package app.db.media;

// One row of mymovieitem: a movie in one of the user's movie lists.
public class MovieItem {
    /**
     * The row's own key, separate from movieId, which refers to the MediaStore video.
     */
    public int id;
    // the name of the list the movie is in
    public String listId;
    // MediaStore video _id
    public int movieId;
    public String name;
    // folder of the movie file, ending in "/"
    public String path;
    // bytes, as decimal text
    public String size;
    // milliseconds, as decimal text
    public String duration;
    public boolean checked;
}
