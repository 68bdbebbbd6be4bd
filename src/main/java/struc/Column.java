/*
 * Data holder for a named item with an image path, a file link and position and size values;
 * logString prints three of its fields.
 */
package struc;

public class Column {
	public String image_path;
	public String file_link;
	public String name;
	public int x, y, w, h;

	public void logString() {
		System.out.println("Column.logString() name:" + this.name);
		System.out.println("Column.logString() image_path:" + this.image_path);
		System.out.println("Column.logString() file_link:" + this.file_link);
	}

}
