package com.talrator.gege.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * setScannerConnection must run before the connection connects, or onMediaScannerConnected reads a
 * null field. The connection is disconnected once the scan completes.
 */
public class MGMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection scannerConnection;
	private File file;

	public MGMediaScannerConnectionClient(File file) {
		this.file = file;
	}

	public void setScannerConnection(MediaScannerConnection scannerConnection) {
		this.scannerConnection = scannerConnection;
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer it from the file extension.
		scannerConnection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String s, Uri uri) {
		scannerConnection.disconnect();

	}
}
