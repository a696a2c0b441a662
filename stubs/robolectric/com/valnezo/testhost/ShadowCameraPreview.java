// Stand-in for libQCAR's camera frame hook (CameraPreview.newFrameAvailable): takes each new frame as the tracker would, and counts it.
package com.valnezo.testhost;

import com.qualcomm.QCAR.CameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CameraPreview.class)
public class ShadowCameraPreview {
	@RealObject
	CameraPreview preview;

	public int frames;

	@Implementation
	protected void newFrameAvailable() {
		if (preview.getImageBuffer() != null)
			frames++;
	}
}
