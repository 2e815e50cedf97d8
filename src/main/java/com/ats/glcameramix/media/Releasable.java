/*
 * Holder of resources that are freed by calling release.
 */
package com.ats.glcameramix.media;

public interface Releasable {
	void release();
}
