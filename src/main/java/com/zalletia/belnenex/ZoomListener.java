package com.zalletia.belnenex;

/**
 * As GalleryZoomHandler calls them, the zoom methods take the scale, then the xRatio and yRatio of the
 * centre.
 */
public interface ZoomListener {
	
	public abstract void onZoomIn(final float scale, final float xRatio, final float yRatio);
	
	public abstract void onZoomOut(final float scale, final float xRatio, final float yRatio);
	
	public abstract void onScrollLockChanged(final Boolean scrollLocked);
	
	public abstract void onGestureEnd();

}
