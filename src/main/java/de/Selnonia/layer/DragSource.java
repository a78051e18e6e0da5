package de.Selnonia.layer;

import android.view.View;

/**
 * Interface definition for a callback to be invoked by a DragController for handling DragSources.
 */
public interface DragSource
{
    /**
     * Receives the controller that drives drags from this source; the source keeps it to start or
     * report drags.
     */
    void setDragController(DragController dragger);

    /**
     * Called by the DragController when a drop has completed.
     */
    void onDropCompleted(View target, boolean success);
}
