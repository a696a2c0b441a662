// Stand-in for libQCAR's camera frame hook (CameraPreview.newFrameAvailable): takes each new frame as the tracker would, keeps and counts it.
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
	/** The frame last taken. */
	public byte[] frame;

	@Implementation
	protected void newFrameAvailable() {
		byte[] taken = preview.getImageBuffer();
		if (taken != null) {
			frame = taken;
			frames++;
		}
	}
}
