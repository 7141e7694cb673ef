/*
 * Declares how callers obtain a view image as a file, as a name, as a name for the with-space
 * variant, or as extra XML data. Lookups are keyed either by a last stamp id or by an article id
 * with a fit device id, and a ViewImageType picks the view.
 */
package com.solsadex.basic.misc;

import java.io.File;

import org.w3c.dom.Document;

public interface ViewImageIF {

	/**
	 * Only the four-argument getViewImageName takes this mode.
	 */
	public enum OverrideMode {
		ORIGIN, OVERRIDE, DISPLAY
	};

	File getViewImageFile(Long lastStampId, ViewImageType type);

	File getViewImageWithSpaceFile(Long lastStampId, ViewImageType type);

	String getViewImageName(Long lastStampId, ViewImageType type);

	String getViewImageWithSpaceName(Long lastStampId, ViewImageType type);

	Document getViewExtraData(Long lastStampId, ViewImageType type) throws Exception;

	File getViewImageFile(Long articleId, Long fitDeviceId, ViewImageType type);

	String getViewImageName(Long articleId, Long fitDeviceId, ViewImageType type);

	String getViewImageWithSpaceName(Long articleId, Long fitDeviceId, ViewImageType type);

	String getViewImageName(Long articleId, Long fitDeviceId, ViewImageType type, OverrideMode overrideMode);

	String getPart3DThumbnailImageName(Long articleId, Long fitDeviceId);
}
