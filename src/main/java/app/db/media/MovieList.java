/*
 * Plain holder for one movie list's id, name and item count.
 */
package app.db.media;

public class MovieList
{
    public String listId;
    public String name;
    public int itemCount;
}
