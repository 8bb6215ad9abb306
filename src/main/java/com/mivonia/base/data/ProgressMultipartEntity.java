/*
 * Multipart request body that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which counts the bytes passed through. Whenever the whole-number percent
 * of getContentLength rises, it calls the listener with the byte count and the percent.
 * lastPercent belongs to the entity, not the stream, so writing the same entity again only reports
 * percents above the earlier peak.
 */
package com.mivonia.base.data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

	private HttpUtils.ProgressListener listener;
	int lastPercent = 0;

	public void setProgressListener(HttpUtils.ProgressListener listener) {
		this.listener = listener;
	}

	private class CountingOutputStream extends FilterOutputStream {

		private long bytesWritten = 0;

		public CountingOutputStream(final OutputStream out) {
			super(out);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			this.bytesWritten++;
			if (listener != null) {
				// For example, 512 of 2048 bytes gives 25. Callbacks fire only when this beats
				// lastPercent.
				int percent = (int) ((float) this.bytesWritten / (float) getContentLength() * 100);
				if (percent > lastPercent) {
					lastPercent = percent;
					listener.onBytesWritten(this.bytesWritten);
					listener.onPercent(percent);
				}
			}

		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			// Bulk writes are passed on in one call and counted once per chunk.
			out.write(buffer, offset, length);
			this.bytesWritten += length;
			if (listener != null) {
				int percent = (int) ((float) this.bytesWritten / (float) getContentLength() * 100);
				if (percent > lastPercent) {
					lastPercent = percent;
					listener.onBytesWritten(this.bytesWritten);
					listener.onPercent(percent);
				}
			}
		}
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

}
