package com.valtenix.EiCamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the camera device under Robolectric, not the real camera: takePicture hands over
 * the JPEG file named by system property camera.picture, and the parameters report the number of
 * detectable faces in system property camera.faces (default 3, 0 for a camera without face
 * detection). As the device does, open throws while another app holds the camera (system property
 * camera.inUse true), and starting face detection throws when the camera has none.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	@RealObject
	private Camera m_camera;

	@Implementation
	protected static Camera open() {
		if (Boolean.getBoolean("camera.inUse")) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open();
	}

	@Implementation
	protected void _startFaceDetection(int type) {
		if (m_camera.getParameters().getMaxNumDetectedFaces() == 0) {
			throw new IllegalArgumentException("face detection is not supported");
		}
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			try {
				jpeg.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty("camera.picture"))), m_camera);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Implements(Camera.Parameters.class)
	public static class ShadowCameraParameters extends ShadowCamera.ShadowParameters {
		@Implementation
		protected int getMaxNumDetectedFaces() {
			return Integer.getInteger("camera.faces", 3);
		}
	}
}
