/*
 * Holds one node of a tree of catalog entries, built with a fixed id, name, description and image.
 * Children are added in the order given, and getChildren hands out the live list, so changes made
 * through that list alter the node itself.
 */
package com.lanleria.android.common.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a catalog tree: an item with its id, name, description, image and icon type, and the
 * items under it.
 */
public class CatalogItem {
	private final Long id;
	private final String name;
	private final String description;
	private final int imageId;
	/**
	 * Null until setIconType is called, since the constructor never sets it.
	 */
	private Integer iconType;
	private final List<CatalogItem> children = new ArrayList<CatalogItem>();

	public CatalogItem(Long id, String name, String description, int imageId) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.imageId = imageId;
	}

	public void add(CatalogItem child) {
		children.add(child);
	}

	public List<CatalogItem> getChildren() {
		return children;
	}

	public Long getId() {
		return id;
	}

	public int getImageId() {
		return imageId;
	}

	public Integer getIconType() {
		return iconType;
	}

	public void setIconType(Integer iconType) {
		this.iconType = iconType;
	}
}
