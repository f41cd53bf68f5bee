package unnamed;

/** Listens to the editor container's tabs (EditorsContainer.setPageListener). */
public interface PageListener {
}
