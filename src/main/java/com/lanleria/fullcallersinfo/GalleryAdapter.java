/*
 * Supplies fixed-size ImageViews for an Android Gallery from an array of GalleryItem. When an item
 * has an overlay image, it is layered on top of the base image. Adapter item ids come from
 * GalleryItem.id, and getById finds an item by that id. Cells are 130 by 87 by default. The array
 * constructor converts these through DpHelper.convertToPx, and the activity constructor replaces
 * them with the given sizes.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;

public class GalleryAdapter extends BaseAdapter {

	private Context 		mContext;
	int 					mGalleryItemBackground;
	int						width = 130;
	int						height = 87;
	
	GalleryItem[] items;

	/**
	 * Leaves items null, and width and height at 130 and 87 without conversion.
	 */
	public GalleryAdapter(Context c) {
		mContext = c;
        // item background taken from the HelloGallery styleable
        TypedArray a = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
        // Falls back to resource id 0 when the theme does not set the attribute.
        mGalleryItemBackground = a.getResourceId(0, 0);
        a.recycle();
	}
	
	public GalleryAdapter( Context c, GalleryItem[] items ) {
		this.items 	= items;
		mContext 	= c;
        TypedArray a = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
        mGalleryItemBackground = a.getResourceId(0, 0);
        a.recycle();
        
        width  = DpHelper.convertToPx(c,width);
        height = DpHelper.convertToPx(c,height);
	}
	
	/**
	 * The given width and height replace the converted defaults and go straight into the layout
	 * params as pixels.
	 */
	public GalleryAdapter(Activity activity, GalleryItem[] items,  int width, int height) {
		this(activity, items);
		this.width 	= width;
		this.height = height;
	}
	
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return items[position].id;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GalleryItem galleryItem = items[position];
        LayerDrawable layerDrawable;
        ImageView imageView = (ImageView)convertView;
        
        // A recycled view keeps the size and background from when it was created; only its image
        // is set again.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(mGalleryItemBackground);
        }

        // An UNDEFINED overlay id means a plain image. Otherwise the overlay is layered on
        // top of the base image.
        if (galleryItem.overlayImageId == GalleryItem.UNDEFINED) {
        	 imageView.setImageResource(galleryItem.imageId);
        } else {
        	 Resources r = parent.getResources();
             Drawable[] drawables = new Drawable[] {
             		r.getDrawable(galleryItem.imageId),
             		r.getDrawable(galleryItem.overlayImageId) };
             layerDrawable = new LayerDrawable(drawables);
             imageView.setImageDrawable(layerDrawable);           
        }

		return imageView;
	}

	
	public GalleryItem getById(Long id) {
		if (id == null || items == null) {
			return null;
		}
		for (GalleryItem item:items) {
			// id unboxes to long, so ids compare by value; the first matching item is returned.
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
}
