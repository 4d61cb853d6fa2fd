package com.zalletia.belnenex;

/**
 * As GalleryZoomHandler calls them, the zoom methods take the scale, then the x and y of the
 * centre.
 */
public interface ZoomListener {
	
	public abstract void onZoomIn(final float paramFloat1, final float paramFloat2, final float paramFloat3);
	
	public abstract void onZoomOut(final float paramFloat1, final float paramFloat2, final float paramFloat3);
	
	public abstract void onScrollLockChanged(final Boolean paramBoolean);
	
	public abstract void onGestureEnd();

}
