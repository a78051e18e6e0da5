package de.Selnonia.layer;

/**
 * A view that takes dragged views: the DragController reports where the dragged view's top left
 * corner is while the finger moves and where it is when the finger is lifted.
 */
public interface DropTarget
{
	/**
	 * x and y already have the finger's offset on the view taken off.
	 */
	void onDragOver(DragSource source, int x, int y, Object dragInfo);

	void onDrop(DragSource source, int x, int y, Object dragInfo);
}
