/*
 * Holds a listing's title and description, each set on its own through its setter.
 */
package classes.forms;

/**
 * The listing being written on the form.
 */
public class Listing {
	private String title;
	private String description;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
