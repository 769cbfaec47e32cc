/*
 * Base for TaskQueue work items: subclasses fill items and index, and TaskQueue.drain calls
 * execute.
 */
package com.peldarex.tabletios;

import java.util.Vector;

abstract class RenderTask {
    final TaskQueue queue;
    protected int index;
	protected Vector items;

    RenderTask(TaskQueue queue) {
        items = new Vector();
        this.queue = queue;
    }

    abstract void execute();
}
