/*
 * Plain holder for one cell's offset, weight, count, time and index, with public fields and no
 * logic.
 */
package com.peldarex.tabletios;

class CellMetrics
{

	public float offset;
	public float weight;
	public int count;
	public long time;
	public int index;

	CellMetrics()
	{
		super();
	}
}
