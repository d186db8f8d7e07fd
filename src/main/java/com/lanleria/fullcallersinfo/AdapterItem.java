/*
 * Holds one database row for a list: its row id, the value shown and its stored order.
 */
package com.lanleria.fullcallersinfo;

/**
 * One row of a list backed by the database: its id, the value shown and its position.
 */
public class AdapterItem<T> {
	public long id;
	public T value;
	public int position;
}
